/*
 * Checks a reset code typed by the user against the one passed in the launching Intent, and on a
 * match moves on to ResetPasswordActivity with the email. The check runs in afterTextChanged
 * whenever the text is exactly six characters long, so no submit button is involved.
 */
package com.ralritia.physioonline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ResetCodeActivity extends AppCompatActivity {

    Context mContext;
    EditText mCodeEditText;
    String code ="", mail="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.GONE);

        mContext= this;
        mCodeEditText = (EditText) findViewById(R.id.code_editText);

        Intent intent = getIntent();
        // getExtras() returns null when the Intent carries no extras, which would throw here; if
        // only code is absent it is null, so every six-character entry shows Incorrect Code.
        code = intent.getExtras().getString("code");
        mail = intent.getExtras().getString("email");

        mCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only an entry of exactly six characters is compared; shorter or longer text does
                // nothing, so typing a seventh character after a miss shows no message.
                if (s.length() == 6)
                {
                    if (s.toString().equals(code))
                    {
                        Toast.makeText(mContext, "Code Verified", Toast.LENGTH_LONG).show();
                        Intent intnet = new Intent(mContext, ResetPasswordActivity.class);
                        // Passes the email on and finishes, so Back from the password screen skips
                        // this one.
                        intnet.putExtra("email", mail);
                        startActivity(intnet);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(mContext, "Incorrect Code", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }
}
