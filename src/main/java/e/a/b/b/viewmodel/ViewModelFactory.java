/*
 * Creates view models by calling their no-argument constructor through reflection. getInstance
 * hands out the factory held by Companion, which gives LazyHolder the constructor as its supplier.
 */
package e.a.b.b.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.check.util.LazyHolder;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public static final Companion Companion = new Companion();

    public ViewModelFactory() {}

    public static ViewModelFactory getInstance() {
        return Companion.getValue();
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            // Needs an accessible no-argument constructor. Instantiation or access failures are
            // rethrown as RuntimeException naming the class, with the original exception as cause.
            return modelClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }

    public static final class Companion extends LazyHolder<ViewModelFactory> {
        public Companion() {
            super(ViewModelFactory::new);
        }
    }
}
