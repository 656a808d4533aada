package androidx.databinding;

/**
 * The merged mapper that the data binding compiler writes for the app: it hands layouts on to the
 * app's own mapper, which adds the library mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Every layout lookup goes through the app's mapper; nothing is mapped here directly.
        addMapper(new com.evritix.reader.DataBinderMapperImpl());
    }
}
