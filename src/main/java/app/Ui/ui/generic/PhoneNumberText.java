/*
 * An EditText that dismisses the soft keyboard whenever its focus changes and after every touch.
 * The field can still take focus and place its cursor, but the on-screen keyboard is closed each
 * time it would appear.
 */
package app.Ui.ui.generic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PhoneNumberText extends EditText {

    public PhoneNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        InputMethodManager imm = (InputMethodManager)getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is currently serving this view, so
        // other fields are not affected.
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // The superclass handles the touch first, so focus and cursor placement happen before the
        // keyboard that the touch may have raised is hidden.
        boolean retVal = super.onTouchEvent(event);
        InputMethodManager imm = (InputMethodManager)getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        return retVal;
    }

}
