/*
 * Timetable payload that fastjson fills from the data object, matching these field names to its
 * keys.
 */
package lion.android.api.response;

import java.util.List;

import lion.android.ui.table.model.TimetableModel;
import lombok.Data;

@Data
public class TimetableResp {
    List<TimetableModel> timetableModels;
    List<String> others;
    private String startDate;
    private Long loadTime;
}
