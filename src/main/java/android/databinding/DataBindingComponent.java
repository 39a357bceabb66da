package android.databinding;

/**
 * Written here in place of the data binding compiler's output: this app's layouts bind no
 * adapters through a component, so it has no members.
 */
public interface DataBindingComponent {
}
