package com.tencent.ysdk.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTypesTest {

    /**
     * Only type and value are set, so each test controls the token order that first-of-type lookup
     * depends on.
     */
    private static UserToken token(int type, String value) {
        UserToken t = new UserToken();
        t.type = type;
        t.value = value;
        return t;
    }

    @Test
    public void platformLookupByValueAndPf() {
        // The values the login modules write into UserLoginRet.platform map back to their platform.
        assertSame(ePlatform.QQ, ePlatform.getEnum(1));
        assertSame(ePlatform.WX, ePlatform.getEnum(2));
        assertSame(ePlatform.Guest, ePlatform.getEnum(7));
        assertSame(ePlatform.FreeLogin, ePlatform.getEnum(8));
        assertSame(ePlatform.Phone, ePlatform.getEnum(9));
        // A value that matches no platform gives None, not null and not an exception.
        assertSame(ePlatform.None, ePlatform.getEnum(42));
        assertEquals(ePlatform.Phone.val(), ePlatform.getEnum(ePlatform.Phone.val()).val());
        // A platform key is "start platform pf" + "_" + "login platform pf".
        assertEquals("desktop_m_qq_m", ePlatform.None.pfStr() + "_" + ePlatform.QQ.pfStr());
        // For WX, pfStr and platformStr give the same string.
        assertEquals(ePlatform.WX.pfStr(), ePlatform.WX.platformStr());
    }

    @Test
    public void tokenLookupTakesFirstOfTypeAndNeverNull() {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = ePlatform.QQ.val();
        // The cloud QQ login order: type 2 cloud token, then 6 and 2 with the access token.
        ret.token.add(token(2, "cloud"));
        ret.token.add(token(6, "atk"));
        ret.token.add(token(2, "atk"));
        // getPayToken takes the first type-2 token, so "cloud" wins over the later type-2 "atk".
        assertEquals("cloud", ret.getPayToken());
        // There is no type-1 token yet, so the access token is the empty string.
        assertEquals("", ret.getAccessToken());
        // A missing type gives a non-null token with an empty value, and the lookup adds nothing:
        // the list stays at 3.
        UserToken missing = ret.getTokenByType(7);
        assertNotNull(missing);
        assertEquals("", missing.value);
        assertEquals(3, ret.token.size());
        // A found token is the result's own: changing its type changes the result.
        ret.getTokenByType(6).type = 1;
        assertEquals("atk", ret.getAccessToken());

        UserLoginRet wx = new UserLoginRet();
        // With no platform set, the access token comes from type 3 and the refresh token from type
        // 4.
        wx.token.add(token(3, "wxatk"));
        wx.token.add(token(4, "wxrtk"));
        assertEquals("wxatk", wx.getAccessToken());
        assertEquals("wxrtk", wx.getRefreshToken());
    }

    @Test
    public void copyTakesAllFieldsAndOwnTokens() {
        UserLoginRet src = new UserLoginRet();
        src.ret = 0;
        src.flag = 0;
        src.platform = ePlatform.FreeLogin.val();
        src.open_id = "oid";
        src.pf = "pf";
        src.pf_key = "pfkey";
        src.hasAddictInstructions = true;
        src.setRegChannel("00000001");
        src.setUserType(1);
        src.setLoginType(2);
        src.token.add(token(6, "atk"));

        UserLoginRet copy = new UserLoginRet();
        copy.copy(src);
        assertEquals("oid", copy.open_id);
        assertEquals("pfkey", copy.pf_key);
        assertEquals("00000001", copy.getRegChannel());
        assertEquals(1, copy.getUserType());
        assertEquals(2, copy.getLoginType());
        assertEquals(true, copy.hasAddictInstructions);
        // Changing the copy's token (as the cloud login does before notifying) leaves the source.
        copy.getTokenByType(6).type = 1;
        assertEquals("atk", copy.getAccessToken());
        assertEquals(6, src.token.get(0).type);
        assertEquals("", src.getAccessToken());
        // The copy constructor follows the same rule; copying null changes nothing.
        UserLoginRet second = new UserLoginRet(src);
        second.copy(null);
        assertEquals("oid", second.open_id);
        assertEquals(1, second.token.size());
    }
}
