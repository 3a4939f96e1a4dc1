/*
 * Stand-in for the data binding runtime (see DataBinderMapper): a layout's binding.
 */
package androidx.databinding;

public abstract class ViewDataBinding {
}
