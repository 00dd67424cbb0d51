/*
 * Full-screen text entry for a sticker. It opens prefilled from the "message" extra with the
 * cursor at the end, then raises the soft keyboard after 300 ms. Done returns the text under the
 * key "text", with result code 10010 when no message was passed and 10011 when one was, so the
 * caller can tell new text from edited text. Close only hides the keyboard and finishes. A
 * TextWatcher reverts any change that grows the text by two or more characters if the new part
 * holds a character outside the XML-allowed ranges, restoring the earlier text and cursor.
 */
package com.LorreLio.potobase.editor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.utils.RandomUtils;

public class NewTextStickerActivity extends BaseActivity implements View.OnLayoutChangeListener {

    private EditText editText;
    private View closeButton;
    private View doneButton;

    private String textExtraKey = "text";
    /**
     * Fixed once per process, when the class is initialised, from RandomUtils.randomValue.
     */
    public static final int requestCode = RandomUtils.randomValue();

    private String previousText;
    private int cursorPosition;
    /**
     * Set just before the watcher's own setText, so the callbacks that setText triggers neither
     * overwrite the saved snapshot nor re-check the restored text. onTextChanged clears it.
     */
    private boolean restoringText;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_new_text_sticker);
    }

    @Override
    protected void initData() {
        editText = (EditText) findViewByRes(R.id.new_text_edit_edit_text);
        closeButton = findViewByRes(R.id.new_text_edit_close);
        doneButton = findViewByRes(R.id.new_text_edit_done);
    }

    /**
     * Relies on initData having bound editText and both buttons. The watcher is attached before
     * the prefill, so setText is screened too: a prefilled message of two or more characters that
     * holds a disallowed character is reverted to the empty text.
     */
    @Override
    protected void initListeners() {
        onTemplateShown();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                NewTextStickerActivity.this.finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(textExtraKey, editText.getText().toString());
                String message = getIntent().getStringExtra("message");
                if (message == null || "".equals(message)) {
                    setResult(10010, intent);
                } else {
                    setResult(10011, intent);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }
        });
        String text = getIntent().getStringExtra("message");
        if (text != null && !"".equals(text)) {
            editText.setText(text);
            Editable editable = editText.getText();
            Selection.setSelection(editable, editable.length());
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);
    }

    private void onTemplateShown() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!restoringText) {
                    // Snapshot taken before each edit; it gives the text and cursor to return to
                    // if the edit is rejected.
                    cursorPosition = editText.getSelectionEnd();
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (restoringText) {
                    restoringText = false;
                    return;
                }

                int cc = count - before;
                // Only net growth of two or more characters is checked, such as a paste. Typing
                // one character (count 1, before 0) or deleting passes unchecked.
                if (cc < 2) {
                    return;
                }

                // Example: start 4, before 1, count 3 checks s[4, 7).
                CharSequence cs = s.subSequence(start, start + count);
                String text = cs.toString();

                // Multi-character insertions with invalid characters are reverted to the previous text
                if (NewTextStickerActivity.containsInvalidXmlChar(text)) {
                    restoringText = true;
                    editText.setText(previousText);

                    Editable editable = editText.getText();
                    if (editable instanceof Spannable) {
                        Selection.setSelection((Spannable) editable, cursorPosition);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public static boolean containsInvalidXmlChar(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            // Scanning stops at character 22, so that character and everything after it count as
            // allowed.
            if (ch == 22) {
                break;
            }
            if (!isValidXmlChar(ch)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidXmlChar(char ch) {
        // A Java char is one UTF-16 unit, so surrogate halves 0xD800 to 0xDFFF match no range. Any
        // character outside the basic plane, such as many emoji, therefore makes the text count as
        // invalid.
        return ch == 0x0000 || ch == 0x0009 || ch == 0x000A
                || ch == 0x000D || (ch >= 0x0020 && ch <= 0xD7FF)
                || (ch >= 0xE000 && ch <= 0xFFFD)
                || (ch >= 0x10000 && ch <= 0x10FFFF);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.e("msc", top + "  " + bottom + "  " + oldTop + "  " + oldBottom);
    }
}
