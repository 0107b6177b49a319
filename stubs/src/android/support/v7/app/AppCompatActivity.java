package android.support.v7.app;

/**
 * Stand-in for the support library's AppCompatActivity: the platform Activity with the support
 * FragmentActivity's members.
 */
public class AppCompatActivity extends android.support.v4.app.FragmentActivity {
}
