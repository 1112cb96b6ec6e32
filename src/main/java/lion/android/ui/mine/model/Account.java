/*
 * LitePal row for one bound account: its login kind code, username and password.
 */
package lion.android.ui.mine.model;

import org.litepal.crud.DataSupport;

import lombok.Data;

/**
 * 绑定的账号，type 取 AccountTypeEnum 的值
 */
@Data
public class Account extends DataSupport {
    private int id;
    private int type;
    private String username;
    private String password;
}
