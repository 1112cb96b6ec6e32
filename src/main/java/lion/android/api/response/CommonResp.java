/*
 * Reply envelope: code is compared with FAIL, msg is shown on failure, and data is unwrapped.
 */
package lion.android.api.response;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

@Data
public class CommonResp {
    Integer code;
    String msg;
    JSONObject data;
}
