/*
 * Compound input that pairs an EditText, which takes the remaining width, with a tap-to-clear
 * label on its right. Text goes in and out only through getText and setText, which forward to the
 * inner field. The constructor reads hint and inputType from the layout attributes and passes them
 * on.
 */
package lion.android.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带清除按钮的输入框；布局中的 android:hint 和 android:inputType 交给内部的 EditText
 */
public class ClearEditText extends LinearLayout {
    private final EditText editText;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        // 数组须按属性 id 升序：hint 在 inputType 之前
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.hint, android.R.attr.inputType});
        // With no hint attribute getText yields null and the field shows no hint.
        editText.setHint(a.getText(0));
        // Without an inputType attribute the field falls back to plain text.
        editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        // The TypedArray goes back to the system pool here and must not be read afterwards.
        a.recycle();
        // Width 0 with weight 1 lets the field take all the space the clear label leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView clearBtn = new TextView(context);
        clearBtn.setText("×");
        clearBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // 8 dp in whole pixels: at density 2.0 this is 16.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        clearBtn.setPadding(padding, 0, padding, 0);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        addView(clearBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
