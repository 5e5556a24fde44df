/*
 * Checks that JCE structs keep their values when written to a JceOutputStream and read back into a
 * new instance. The cases cover ints past 16 bits, longs past 32 bits, negative numbers, a long
 * string, empty and null fields, and a struct serialized inside another struct's bytes. A third
 * test feeds partial input to see which missing tags are tolerated and which make reading fail.
 */
package com.tencent.tmassistantbase.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JceCodecTest {

    /**
     * Writes in, fills out from the resulting bytes and returns out, typed as the target so its
     * fields can be asserted directly.
     */
    private static <T extends JceStruct> T roundTrip(JceStruct in, T out) {
        JceOutputStream os = new JceOutputStream();
        in.writeTo(os);
        out.readFrom(new JceInputStream(os.toByteArray()));
        return out;
    }

    @Test
    public void configRequestAndResponseRoundTrip() {
        // 70000 is past the 16-bit range, so the list must keep full int values.
        GetConfigRequest request = roundTrip(new GetConfigRequest(new ArrayList<>(Arrays.asList(1, 2, 70000))), new GetConfigRequest());
        assertEquals(Arrays.asList(1, 2, 70000), request.typeList);

        // The push config's payload is itself a serialized LogConfig, which is decoded again from
        // settingList.get(0) at the end.
        byte[] log = new LogConfig(3).toByteArray();
        ArrayList<ConfigItem> items = new ArrayList<>();
        items.add(new ConfigItem(GetConfigType._PUSH_CFG, log));
        // A zero-length payload must still come back as the second entry, with its type intact.
        items.add(new ConfigItem(GetConfigType._ACTIVE_PROCESS_CFG, new byte[0]));
        GetConfigResponse response = roundTrip(new GetConfigResponse(-5, items), new GetConfigResponse());
        assertEquals(-5, response.ret);
        assertEquals(2, response.settingList.size());
        assertEquals(GetConfigType._ACTIVE_PROCESS_CFG, response.settingList.get(1).type);
        LogConfig inner = new LogConfig();
        inner.readFrom(new JceInputStream(response.settingList.get(0).configuration));
        assertEquals(3, inner.logStatus);
    }

    @Test
    public void updateStructsRoundTrip() {
        ArrayList<AppInfoForUpdate> apps = new ArrayList<>();
        apps.add(new AppInfoForUpdate("com.example.game", 120));
        apps.add(new AppInfoForUpdate("com.example.other", 0));
        GetAppUpdateRequest request = new GetAppUpdateRequest(apps, (byte) 7, (short) 300);
        GetAppUpdateRequest read = roundTrip(request, new GetAppUpdateRequest());
        // Equality of the whole struct covers both apps, the byte 7 and the short 300.
        assertEquals(request, read);

        // A 300-character string, longer than 255.
        String longUrl = new String(new char[300]).replace('\0', 'u');
        // 5000000000 is past the int range and -1 is a negative long, so both must come back as
        // full longs.
        GetHotSdkUpdateResponse hot = roundTrip(new GetHotSdkUpdateResponse(0, longUrl, "md5", 5000000000L, 42, -1L, 9),
                new GetHotSdkUpdateResponse());
        assertEquals(longUrl, hot.patchUrl);
        assertEquals(5000000000L, hot.patchSize);
        assertEquals(-1L, hot.netType);
        assertEquals(42, hot.patchSdkVersion);
        assertEquals(9, hot.patchBuilderNum);

        // The null md5 field is expected to read back as null, while 65536 sits just past 16 bits.
        FileInfoV2 file = roundTrip(new FileInfoV2(null, 65536), new FileInfoV2());
        assertNull(file.fileMd5OrCrc);
        assertEquals(65536, file.offset);
        assertEquals("x", roundTrip(new GetHotSdkUpdateRequest("x"), new GetHotSdkUpdateRequest()).ext);
    }

    @Test
    public void missingRequiredTagFailsAndOptionalKeepsValue() {
        // flag is set before reading and the input below holds only tag 0, so flag must still be 4
        // afterwards.
        GetAppUpdateRequest optional = new GetAppUpdateRequest();
        optional.flag = 4;
        JceOutputStream os = new JceOutputStream();
        os.write(new ArrayList<>(Arrays.asList(new AppInfoForUpdate("p", 1))), 0);
        optional.readFrom(new JceInputStream(os.toByteArray()));
        assertEquals(4, optional.flag);
        try {
            // Empty input has no tag 0, which LogConfig requires, so readFrom is expected to
            // throw.
            new LogConfig().readFrom(new JceInputStream(new byte[0]));
            fail("logStatus is required");
        } catch (RuntimeException expected) {
            // tag 0 missing
        }
    }
}
