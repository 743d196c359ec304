/*
 * Builds an input dialog with a custom style but does not show it; the caller must call show().
 * The dialog has a header with a logo and title, a text field, a remaining-character counter and a
 * submit button. A TextWatcher keeps the counter and the button's enabled state in step with the
 * typed length measured against maxNumber. Submit passes the current text to the callback and then
 * cancels the dialog.
 */
package com.garlevel.UI;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.tools.PublicValue;
import com.caldemex.tiennews.hebei.R;

public class MyInputDialog {

    /**
     * 得到自定义的输入对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg, int headLogo, final int maxNumber, final MyInputDailogCallBack cb) {


        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.my_input_dialog, null);// 得到加载view
        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        LinearLayout head = (LinearLayout) v.findViewById(R.id.head);// 加载布局
        // The header is PublicValue.WIDTH minus 20 pixels wide and wraps its content vertically.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                PublicValue.WIDTH - 20, LinearLayout.LayoutParams.WRAP_CONTENT);
        head.setLayoutParams(params);// 设置dialog里各组件的位置
        ImageView logo = (ImageView) v.findViewById(R.id.head_logo);
        TextView title = (TextView) v.findViewById(R.id.head_title);
        final EditText inputContent = (EditText) v.findViewById(R.id.input_content);
        final TextView haveNumber = (TextView) v.findViewById(R.id.have_number);
        final  Button submitBtn = (Button) v.findViewById(R.id.submit_btn);
        final  int number=maxNumber;
        // The counter starts at the full limit, and the button keeps the enabled state set in its
        // layout until the first text change.
        haveNumber.setText("还剩"+number+"字");


        logo.setImageResource(headLogo);
        title.setText(msg);
        inputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: maxNumber 10 with 12 characters typed gives have = -2, so the counter
                // shows an excess of 2 and submit is disabled; length counts UTF-16 chars.
                String str = inputContent.getText().toString();
                int have = number - str.length();
                if (have < 0) {
                    haveNumber.setText("超出" + -have + "字");
                    submitBtn.setEnabled(false);
                } else {
                    haveNumber.setText("还剩" + have + "字");
                    submitBtn.setEnabled(true);
                }
            }
        });

        // The dialog is created before the click listener is set, so the listener can capture it
        // and cancel it.
        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before cancel, so it receives the text while the dialog is
                // still up.
                cb.inputDailogCallBack(inputContent.getText().toString());
                loadingDialog.cancel();
            }
        });

        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        // The content view is the dialog_view layout found inside the inflated tree, not the
        // inflated root.
        loadingDialog.setContentView(layout);// 设置布局
        return loadingDialog;

    }
}
