/*
 * Holds the brand option list, built by BrandsLoader on the first getBrands call and reused after
 * that.
 */
package app.check;

import com.qualador.jdxzs.common.resp.BrandChooseMethod;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.List;

public final class BrandChooser {

	public static final Lazy brands = LazyKt.lazy(BrandsLoader.INSTANCE);
	
	public static final List<BrandChooseMethod> getBrands() {
		return (List)brands.getValue();
	}
}
