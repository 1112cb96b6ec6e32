/*
 * LitePal row for one home banner image, with an optional linked guide.
 */
package lion.android.ui.nav.model;

import org.litepal.crud.DataSupport;

import lombok.Data;

/**
 * 首页轮播图，guideId 不为空时点击打开对应指南
 */
@Data
public class NavImg extends DataSupport {
    private int id;
    private String imgUrl;
    private Integer guideId;
}
