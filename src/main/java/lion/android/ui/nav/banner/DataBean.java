/*
 * Lombok generates accessors, equals, hashCode, toString and both constructors; viewType defaults
 * to 3.
 */
package lion.android.ui.nav.banner;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DataBean {
    public String imgUrl;
    public Integer guideId;
    public int viewType = 3;
}
