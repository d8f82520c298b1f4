/*
 * Scans the directory holding the compiled view-binding classes and loads each class whose name
 * ends in "Binding". It calls each one's static inflate(LayoutInflater), using a themed inflater,
 * and checks that getRoot() is not null. Failures from inside inflate are collected so that every
 * broken layout is reported in one run. A lower bound on the count guards against a scan that
 * finds too few classes.
 */
package com.pelmevan.confidentid.fido.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import com.pelmevan.confidentid.fido.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /** Every binding in the build inflates its layout through its own inflate(...), which binds each view it holds. */
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // Uses AppTheme so that theme attributes in the layouts resolve, as they do in the app.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Finds the directory from the location of ActivityIntroBinding's class file; this works
        // only when the classes are plain files on disk, since a jar URL cannot become a File.
        File dir = new File(getClass().getClassLoader().getResource(
                ActivityIntroBinding.class.getName().replace('.', '/') + ".class").toURI()).getParentFile();
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class")) {
                continue;
            }
            // Rebuilds the full class name from this test's package, which is the bindings'
            // package.
            Class<?> binding = Class.forName(getClass().getPackage().getName() + "." + file.replace(".class", ""));
            // A binding without inflate(LayoutInflater) throws here and fails the test at once,
            // not through the failure list.
            Method inflate = binding.getMethod("inflate", LayoutInflater.class);
            try {
                // The receiver is null because inflate is static.
                Object bound = inflate.invoke(null, inflater);
                assertNotNull(binding.getMethod("getRoot").invoke(bound));
                count++;
            } catch (InvocationTargetException e) {
                // The cause holds the exception inflate itself threw, such as a layout inflation
                // error.
                failures.add(binding.getSimpleName() + ": " + e.getCause());
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
        // Requires at least 66 bindings, so a lookup that points at the wrong directory cannot
        // pass with few or no classes.
        assertTrue("bindings found: " + count, count >= 66);
    }
}
