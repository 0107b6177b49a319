package android.support.v7.app;

/**
 * Stand-in for the support library's AppCompatActivity (shrunk name c): the platform Activity
 * with the support FragmentActivity's members.
 */
public class c extends android.support.v4.app.i {
}
