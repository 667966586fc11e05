/*
 * Checks how invite codes are taken from shared text, in a #-delimited form and in an
 * underscore-prefixed form, and from the separate team form.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeUtilsTest {

    @Test
    public void decodesBothInviteCodeFormsAndRefusesOthers() {
        assertEquals("AB12", InviteCodeUtils.decodeInviteCode("青柠设计#AB12#rest"));
        assertEquals("QN1A", InviteCodeUtils.decodeInviteCode("QNSJ_QN1A"));
        // Five characters after the underscore prefix are refused, while four are accepted.
        assertEquals("", InviteCodeUtils.decodeInviteCode("QNSJ_QN1AB"));
        assertFalse(InviteCodeUtils.isInviteCode(""));
        assertEquals("T9", InviteCodeUtils.decodeTeamInviteCode("青柠设计团队#T9"));
        // The team decoder returns empty for the plain prefix.
        assertEquals("", InviteCodeUtils.decodeTeamInviteCode("青柠设计#T9"));
    }
}
