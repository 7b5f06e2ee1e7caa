/*
 * Drives Sipservice through its binder: start the user agent, load media settings, register, fetch
 * the operator's settings, and place, hang up or refuse calls. Results come back as broadcasts,
 * which each test reads after Host.settle. Registration answers go to the home receiver tagged
 * "REG", fetch answers carry a "udpfetch" operation, and call states go to the in-call receiver.
 * Registering tests call startSipUA, then loadsettings, then register, and the call tests also
 * inspect service.media and service.callParams directly.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.Ui.utils.AppContext;
import app.media.ssl.SSLMediaAdapter;
import app.media.udp.UDPMediaAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The stand-in stack as the screens reach it: through Sipservice's binder. */
public class SipStackTest extends AppTestBase {

    private static final String OUTBOUND = "{\"m\":\"f\",\"ip\":[\"127.0.0.1:5060,127.0.0.1:5061\"]}";

    private Intent register(String password, String outbound) throws Exception {
        return register(password, outbound, "udp:001:nnrrsg:16:251");
    }

    private Intent register(String password, String outbound, String media) throws Exception {
        service.mBinder.startSipUA(AppContext.USER_AGENT, AppContext.PTIME, 5060);
        service.mBinder.loadsettings(media, 10, 15, 5, 1, 200, 0);
        service.mBinder.register(USER, password, "", "127.0.0.1", outbound, OPCODE, 1);
        Host.settle();
        List<Intent> reg = broadcasts(AppContext.HOME_RECEIVER);
        // Exactly one registration answer is expected, so a repeated or missing broadcast fails
        // here.
        assertEquals(1, reg.size());
        assertEquals("REG", reg.get(0).getStringExtra("from"));
        return reg.get(0);
    }

    /** The fetch's answer; it goes to the start receiver, then the same intent to the in-call receiver. */
    private Intent fetchAnswer() {
        // Broadcasts are scanned in send order and the first match is returned, since a later copy
        // carries the same extras.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("udpfetch".equals(intent.getStringExtra("operation"))) {
                return intent;
            }
        }
        throw new AssertionError("no fetch answer");
    }

    private List<Integer> callStates() {
        List<Integer> states = new ArrayList<>();
        for (Intent intent : broadcasts(AppContext.INCALL_RECEIVER)) {
            // A state missing from an intent shows up as -1 instead of being skipped.
            states.add(intent.getIntExtra("callStatus", -1));
        }
        return states;
    }

    @Test
    public void registersWithTheAccountsPassword() throws Exception {
        Intent reg = register(PASSWORD, OUTBOUND);
        assertEquals(200, reg.getIntExtra("statusCode", -1));
        assertEquals("Registered", reg.getStringExtra("data"));
        // callParams is checked after a second registration on the same user agent. From the media
        // string it keeps the part after the transport prefix up to its last field, then appends
        // the opcode and ":A1".
        service.mBinder.register(USER, PASSWORD, "", "127.0.0.1", OUTBOUND, OPCODE, 1);
        Host.settle();
        assertEquals("001:nnrrsg:16:" + OPCODE + ":A1", service.callParams);
    }

    @Test
    public void anOutboundIndexFromALongerListStillPicksAnAddress() {
        // The index is past the end of a one-entry list, yet getoutbound still returns that entry
        // instead of failing.
        service.outboundIndex = 1;
        assertEquals("127.0.0.1:5061", service.getoutbound("{\"m\":\"f\",\"ip\":[\"127.0.0.1:5061\"]}"));
    }

    @Test
    public void fetchesTheOperatorsSettings() throws Exception {
        service.mBinder.startSipUA(AppContext.USER_AGENT, AppContext.PTIME, 5060);
        service.mBinder.fetch(AppContext.SIP_IP, OPCODE);
        Host.settle();
        Intent fetch = fetchAnswer();
        // A found opcode answers 200 with the SIP address, the outbound JSON with a wifi section,
        // and balance URLs as JSON text.
        assertEquals(200, fetch.getIntExtra("udpstatus", -1));
        JSONObject settings = new JSONObject(fetch.getStringExtra("udpresponse"));
        assertEquals("127.0.0.1", settings.getString("sip"));
        assertTrue(new JSONObject(settings.getString("out")).has(AppContext.CONNECTED_TO_WIFI));
        assertTrue(new JSONObject(settings.getString("burl")).getString("swu").contains("$u"));
    }

    @Test
    public void placesAndHangsUpACall() throws Exception {
        register(PASSWORD, OUTBOUND);
        // No call is active after registration alone.
        assertEquals(0, service.mBinder.activeCall());
        service.mBinder.makeCall("5551234", USER, "5551234");
        Host.settle();
        // The delay is queued on the service's executor after settle, so the checks below run
        // while that work is still pending.
        service.getExecutor().execute(() -> {  // a busy stack answers late
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        });
        assertEquals(1, service.mBinder.activeCall());
        assertTrue(service.media instanceof UDPMediaAdapter);
        assertEquals("127.0.0.1", service.media.getRemoteAddress());
        assertEquals(5060, service.media.getRemotePort());
        service.mBinder.hangUp();
        Host.settle();
        // A full call reports calling, early, confirmed, then disconnected, and hanging up clears
        // the media adapter.
        assertEquals(List.of(AppContext.CALLING, AppContext.EARLY, AppContext.CONFIRMED, AppContext.DISCONNECTED), callStates());
        assertEquals(null, service.media);
    }

    @Test
    public void theSettingsChooseTlsForTheMedia() throws Exception {
        // The "ssl" transport prefix selects SSLMediaAdapter, where "udp" gives UDPMediaAdapter.
        register(PASSWORD, OUTBOUND, "ssl:001:nnarsg:16:251");
        service.mBinder.makeCall("5551234", USER, "5551234");
        Host.settle();
        assertTrue(service.media instanceof SSLMediaAdapter);
        service.mBinder.hangUp();
        Host.settle();
        assertEquals(null, service.media);
    }

    @Test
    public void aWrongPasswordIsForbidden() throws Exception {
        // A wrong password comes back as 403, with text the dial pad shows as is.
        Intent reg = register("wrong", OUTBOUND);
        assertEquals(403, reg.getIntExtra("statusCode", -1));
        assertEquals("Invalid Password", reg.getStringExtra("data"));
    }

    @Test
    public void aRegistrarOffThisMachineTimesOut() throws Exception {
        // Here the outbound is a bare address instead of JSON, and a registrar not on this machine
        // yields 408.
        assertEquals(408, register(PASSWORD, "203.0.113.11:5060").getIntExtra("statusCode", -1));
    }

    @Test
    public void anUnknownOpcodeIsNotFound() throws Exception {
        service.mBinder.startSipUA(AppContext.USER_AGENT, AppContext.PTIME, 5060);
        service.mBinder.fetch(AppContext.SIP_IP, "999");
        Host.settle();
        Intent fetch = fetchAnswer();
        // An unknown opcode answers with a non-200 status and an empty outbound.
        assertTrue(fetch.getIntExtra("udpstatus", -1) != 200);
        assertEquals("", new JSONObject(fetch.getStringExtra("udpresponse")).getString("out"));
    }

    @Test
    public void aCallWhileNotRegisteredIsForbidden() throws Exception {
        service.mBinder.startSipUA(AppContext.USER_AGENT, AppContext.PTIME, 5060);
        service.mBinder.makeCall("5551234", USER, "5551234");
        Host.settle();
        // Calling before registering is refused at once with a single disconnected state and
        // status 403, and no call stays active.
        Intent call = broadcasts(AppContext.INCALL_RECEIVER).get(0);
        assertEquals(AppContext.DISCONNECTED, call.getIntExtra("callStatus", -1));
        assertEquals(403, call.getIntExtra("statusCode", -1));
        assertEquals(0, service.mBinder.activeCall());
    }
}
