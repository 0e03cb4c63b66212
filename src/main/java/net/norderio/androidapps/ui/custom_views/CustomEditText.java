/*
 * A text field that pairs an EditText with a BufferTextInputLayout from its inflated layout. The
 * constructor reads the hint, the hint border colour and an input type name from XML attributes,
 * and setType turns that name into an input type, filters or line limits. Errors are shown on the
 * layout and cleared as soon as the field gains focus again, which is why setError drops focus
 * first. getText returns the trimmed content.
 */
package net.norderio.androidapps.ui.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import net.norderio.androidapps.R;

import org.buffer.android.buffertextinputlayout.BufferTextInputLayout;

public class CustomEditText extends FrameLayout {

    private final EditText editText;
    private final BufferTextInputLayout inputLayout;

    public CustomEditText(Context context) {
        this(context, null, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.custom_edit_text, this);
        editText = (EditText) findViewById(R.id.edit_text);
        inputLayout = (BufferTextInputLayout) findViewById(R.id.text_input);

        // Passing 0, 0 for the default style attribute and resource means only the XML attributes
        // and the theme supply values.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomEditText,
                0, 0);

        // Styleable indices: 0 = hint, 1 = hint border color, 2 = input type
        try {
            // A missing hint attribute yields null here.
            inputLayout.setHint(typedArray.getString(0));
            String type = typedArray.getString(2);
            // Without a type attribute the input type from the layout is left as it is.
            if (type != null) {
                setType(type);
            }
            // The border colour falls back to opaque white when the attribute is missing.
            inputLayout.setHintBordersColor(typedArray.getColor(1, Color.rgb(255, 255, 255)));
        } finally {
            // Recycled in finally so the TypedArray is returned even if setType or a setter
            // throws.
            typedArray.recycle();
        }
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a focus gain with an error showing clears it, so an error stays visible
                // until the user taps back into the field.
                if (hasFocus && inputLayout.isErrorEnabled()) {
                    inputLayout.setError(null);
                    inputLayout.setErrorEnabled(false);
                }
            }
        });
    }

    public String getText() {
        // Leading and trailing whitespace is removed, so "  a b " gives "a b" and a blank field
        // gives an empty string.
        return editText.getText().toString().trim();
    }
    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String text) {
        inputLayout.setHint(text);
    }

    public void setError(String error) {
        // Dropping focus first makes the next tap a focus gain, which the listener in the
        // constructor uses to clear this error.
        editText.clearFocus();
        inputLayout.setError(error);
    }

    public void setError(int error) {
        editText.clearFocus();
        // The int is a string resource id, resolved through the view's context.
        inputLayout.setError(getContext().getString(error));
    }

    public void clearError() {
        // Disables before clearing, the reverse of the focus listener's order; either way no error
        // text remains.
        inputLayout.setErrorEnabled(false);
        inputLayout.setError(null);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setType(String type) {
        // Names are matched case-sensitively and unknown ones change nothing. The title, long and
        // semilong cases keep the current input type and only limit length or lines.
        switch (type) {
            case "name":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case "email":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "password":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Password fields also get a visibility toggle with a custom drawable.
                inputLayout.setPasswordVisibilityToggleEnabled(true);
                inputLayout.setPasswordVisibilityToggleDrawable(R.drawable.more_politica);
                break;
            case "title":
                InputFilter[] FILTER = new InputFilter[1];
                FILTER[0] = new InputFilter.LengthFilter(100);
                // setFilters replaces any filters already on the field, leaving only the
                // 100-character cap.
                editText.setFilters(FILTER);
                editText.setMaxLines(3);
                break;
            case "long":
                editText.setMinLines(6);
                editText.setMaxLines(10);
                editText.setHorizontalScrollBarEnabled(false);
                editText.setVerticalScrollBarEnabled(true);
                break;
            case "semilong":
                editText.setMinLines(3);
                editText.setMaxLines(6);
                editText.setHorizontalScrollBarEnabled(false);
                editText.setVerticalScrollBarEnabled(true);
                break;
            case "time":
                // The time variation flag is ORed with the datetime class to ask for time input.
                editText.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME | InputType.TYPE_CLASS_DATETIME);
                break;
            case "number":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "uri":
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
        }
    }
}
