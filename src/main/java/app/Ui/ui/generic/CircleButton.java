package app.Ui.ui.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import app.R;

/**
 * The call key: a button on a round plain background that shows the word Call.
 */
public class CircleButton extends Button {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.call_button);
        setText(R.string.call);
        setTextColor(0xFFFFFFFF);
    }
}
