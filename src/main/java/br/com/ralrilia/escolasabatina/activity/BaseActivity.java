package br.com.ralrilia.escolasabatina.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's full-screen activities.
 */
public class BaseActivity extends AppCompatActivity {
}
