// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler
// generates for the app: it joins the app's own mapper (com.fenrivel.base.DataBinderMapperImpl).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.fenrivel.base.DataBinderMapperImpl());
    }
}
