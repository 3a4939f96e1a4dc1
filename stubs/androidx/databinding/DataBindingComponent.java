/*
 * Stand-in for the data binding runtime (see DataBinderMapper): the component of binding adapters.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
