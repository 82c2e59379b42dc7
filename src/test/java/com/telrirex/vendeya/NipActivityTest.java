package com.telrirex.vendeya;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NipActivityTest {

    @Before
    public void setUp() throws Exception {
        PosFixture.setUp();
        PosFixture.loadBranch();
    }

    private NipActivity open(int seccionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NipActivity.class)
                .putExtra("com.telrirex.vendeya.SECCIONID", seccionId);
        return Robolectric.buildActivity(NipActivity.class, intent).setup().get();
    }

    @Test
    public void managerNipAnswersElevenWithRole() {
        NipActivity nip = open(1600);
        ((EditText) nip.findViewById(R.id.pin_entry_edittext)).setText("9999");
        assertTrue(nip.isFinishing());
        assertEquals(11, shadowOf(nip).getResultCode());
        assertEquals(2, shadowOf(nip).getResultIntent().getIntExtra("com.telrirex.vendeya.ROLEID", 0));
    }

    /** The branch manager may not open "my business"; leaving after the refusal answers 12. */
    @Test
    public void refusedNipAnswersTwelve() {
        NipActivity nip = open(1600);
        ((EditText) nip.findViewById(R.id.pin_entry_edittext)).setText("8888");
        assertEquals(nip.getString(R.string.nip_fail_label), ShadowToast.getTextOfLatestToast());
        nip.onSupportNavigateUp();
        assertEquals(12, shadowOf(nip).getResultCode());
    }
}
