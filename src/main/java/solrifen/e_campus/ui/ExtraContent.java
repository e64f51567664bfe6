package solrifen.e_campus.ui;

import android.support.v7.app.AppCompatActivity;

// The tertiary (group 3) browsing screen, the counterpart of AdvanceSearch; filled in later.
public class ExtraContent extends AppCompatActivity {}
