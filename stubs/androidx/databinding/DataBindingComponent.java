// Stand-in for the androidx.databinding runtime: DataBindingComponent (no binding adapters here).
package androidx.databinding;

public interface DataBindingComponent {
}
