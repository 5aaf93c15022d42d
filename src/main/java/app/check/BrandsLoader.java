/*
 * Supplies the fixed brand option list to BrandChooser's lazy holder as a no-argument Kotlin
 * function. Each invoke builds a new six-item list, one option per Brand constant, in order from
 * APPLE to VIVO.
 */
package app.check;

import com.qualador.jdxzs.common.resp.BrandChooseMethod;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class BrandsLoader extends Lambda<List<? extends BrandChooseMethod>>
		implements Function0<List<? extends BrandChooseMethod>> {
	public static final BrandsLoader INSTANCE = new BrandsLoader();
	
	@Override
	public final List<BrandChooseMethod> invoke() {
		return CollectionsKt.listOf(new BrandChooseMethod[]{new BrandChooseMethod(Brand.APPLE), new BrandChooseMethod(
				Brand.HUA_WEI), new BrandChooseMethod(Brand.XIAO_MI), new BrandChooseMethod(Brand.SAMSUNG),
				new BrandChooseMethod(Brand.OPPO), new BrandChooseMethod(Brand.VIVO)});
	}

	public BrandsLoader() {
		// Arity 0 matches the no-argument invoke.
		super(0);
	}
}
