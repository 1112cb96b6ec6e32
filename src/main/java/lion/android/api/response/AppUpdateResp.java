/*
 * Update-check result built from the reply's data string in getUpdate; Lombok @Data supplies the
 * accessors.
 */
package lion.android.api.response;

import lombok.Data;

@Data
public class AppUpdateResp {
    private boolean hasUpdate;
    private String apkUrl;
    private boolean force;
    private String title;
    private String content;
}
