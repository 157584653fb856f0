/*
 * Checks that each public constant in each nested class of R equals the id the packaged resources
 * return for the same type and name, and that there are exactly 94 of them.
 */
package com.galdetix.android.funmancalaoware;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyFieldOfRIsThePackagedResourcesNumber() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null),
                        res.getIdentifier(field.getName(), type.getSimpleName(), "com.galdetix.android.funmancalaoware"));
                checked++;
            }
        }
        // This count fails the test whenever a resource is added or removed without this number
        // being changed.
        assertEquals(94, checked);
    }
}
