package cn.garretix.doudou.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.garretix.doudou.R;

/**
 * First-launch guide. Its button sets the "login" flag that SplashActivity reads, so later
 * launches go straight to the login screen.
 */
public class Guide1Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide1);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                editor.putBoolean("login", true);
                editor.commit();
                startActivity(new Intent(Guide1Activity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
