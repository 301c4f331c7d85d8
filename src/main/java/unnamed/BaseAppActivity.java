package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base activity.
 */
public class BaseAppActivity extends AppCompatActivity {

    public final OnBackPressedDispatcher backPressedDispatcher = getOnBackPressedDispatcher();
}
