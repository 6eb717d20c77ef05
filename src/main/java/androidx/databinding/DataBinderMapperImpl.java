package androidx.databinding;

/**
 * The app's binder mapper, as the data binding build step would generate it: DataBindingUtil loads
 * this class and asks LayoutBindingMapper (and its dependencies) for each layout's binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new app.photo.vault.databinding.LayoutBindingMapper());
    }
}
