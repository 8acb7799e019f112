package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obberio.antitheftalarm.views.LockPatternView;

import java.util.Arrays;

/**
 * Stand-in for the lock pattern library's screen (no registry here serves it), drawn with the
 * app's LockPatternView. ACTION_CREATE_PATTERN answers RESULT_OK with the drawn pattern in
 * EXTRA_PATTERN; ACTION_COMPARE_PATTERN answers RESULT_OK when the drawing matches EXTRA_PATTERN
 * and RESULT_FAILED when it does not. A pattern joins at least four dots.
 */
public class LockPatternActivity extends Activity implements LockPatternView.PatternListener {

    public static final String ACTION_CREATE_PATTERN = "group.pals.android.lib.ui.lockpattern.create_pattern";
    public static final String ACTION_COMPARE_PATTERN = "group.pals.android.lib.ui.lockpattern.compare_pattern";
    public static final String EXTRA_PATTERN = "group.pals.android.lib.ui.lockpattern.pattern";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;

    private LockPatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patternView = new LockPatternView(this, null);
        patternView.setCallBack(this);
        setContentView(patternView);
    }

    @Override
    public void onPatternDrawn(String drawn) {
        if (drawn.length() < 4) {
            patternView.clearPattern();
            return;
        }
        char[] pattern = drawn.toCharArray();
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            boolean match = Arrays.equals(pattern, getIntent().getCharArrayExtra(EXTRA_PATTERN));
            // A single mismatch gives RESULT_FAILED; the real screen allows several retries first.
            setResult(match ? RESULT_OK : RESULT_FAILED);
        } else {
            // One drawing is accepted, with no confirming second drawing as the real screen asks.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern));
        }
        finish();
    }
}
