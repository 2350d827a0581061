package com.lordara.oppra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.oppra.util.IssueDataParser;
import com.lordara.oppra.util.JohoeiDataParser;
import com.lordara.oppra.util.OppraMessageDataParser;
import com.lordara.oppra.util.OppraSendDataParser;
import com.lordara.oppra.util.SimpleStringTokenizer;
import com.lordara.oppra.util.StatusChangeDataParser;

import stub.oppra.OppraServer;

public class IniOPPRATest {

    static OppraServer server;
    static File config;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new OppraServer(0, 5);
        server.start();
        config = File.createTempFile("oppra", ".properties");
        config.deleteOnExit();
        FileOutputStream out = new FileOutputStream(config);
        out.write(("SERVER.OPPRA=127.0.0.1\nPORT.OPPRA.01=" + server.getPort()
                + "\nVERSION.OPPRA=5\nCharacterEncoding=euc-kr\nHotDeploy=false\n").getBytes("ISO-8859-1"));
        out.close();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    static Map request(String managerId) {
        Map m = new HashMap();
        m.put("MANAGERID", managerId);
        m.put("SERVICEPROVIDER", "01");
        m.put("CACODE", "01");
        return m;
    }

    static Map registration(String userId, String certCode) {
        Map m = request("MGR01");
        m.put("USERCODE", "1");
        m.put("OU_NAME", "개인");
        m.put("CN_NAME", "홍길동");
        m.put("IDNO", "1234567890123");
        m.put("USERID", userId);
        m.put("CERTCODE", certCode);
        return m;
    }

    static Map search(String searchCode, String contents, String count) {
        Map m = request("MGR01");
        m.put("CERTCODE", "04");
        m.put("SEARCHCODE", searchCode);
        m.put("SEARCHCONTENTS", contents);
        m.put("REQRECORDSTARTNO", "001");
        m.put("REQRECORDNO", count);
        return m;
    }

    /** One request through the properties file, as a program sends it: returns the finished client. */
    static IniOPPRA send(String code, Map fields) throws Exception {
        IniOPPRA ra = new IniOPPRA(fields, config.getPath());
        OppraSendDataParser message = new OppraSendDataParser(code, fields);
        ra.initialize();
        try {
            ra.requestRAW(message.getSendLastData());
        } finally {
            ra.close();
        }
        return ra;
    }

    static OppraMessageDataParser reply(String code, IniOPPRA ra) {
        return new OppraMessageDataParser(code, ra.getResDataPart());
    }

    @Test
    public void registeredUserIsFoundBySearch() throws Exception {
        OppraMessageDataParser reg = reply("20", send("20", registration("hong01", "04")));
        assertEquals("000", reg.getStrCodeData("RESCODE"));
        assertEquals(8, reg.getStrCodeData("REFNUM").length());

        OppraMessageDataParser found = reply("50", send("50", search("3", "hong01", "001")));
        assertEquals("000", found.getResCode());
        assertEquals("hong01", found.getStrCodeData("USERID"));
        assertEquals("cn=홍길동,ou=개인", found.getStrCodeData("SUBJECTDN"));
        assertEquals("1234567890123", found.getStrCodeData("IDNO"));
        assertEquals("10", found.getStrCodeData("CERTSTATUS"));
        assertEquals(12, found.getStrCodeData("CERTSERIAL").length());
    }

    @Test
    public void aSecondRequestOnTheSameClientGetsItsOwnReply() throws Exception {
        Map fields = search("1", "999999999999", "001");
        IniOPPRA ra = send("50", fields);
        ra.initialize();
        try {
            ra.requestRAW(new OppraSendDataParser("20", registration("hong03", "04")).getSendLastData());
        } finally {
            ra.close();
        }
        assertEquals("21", ra.getResCommonPart().substring(0, 2));
        assertEquals("000", reply("20", ra).getStrCodeData("RESCODE"));
    }

    @Test
    public void statusChangeShowsInTheNextSearch() throws Exception {
        send("20", registration("hong02", "04"));
        String serial = reply("50", send("50", search("3", "hong02", "001"))).getStrCodeData("CERTSERIAL");

        Map change = request("MGR01");
        change.put("CERTCODE", "04");
        change.put("CERTSERIAL", serial);
        change.put("SERVICECODE", "40");
        assertEquals("000", reply("40", send("40", change)).getResCode());

        OppraMessageDataParser found = reply("50", send("50", search("1", serial, "001")));
        assertEquals("000", found.getResCode());
        assertEquals("40", found.getStrCodeData("CERTSTATUS"));
    }

    @Test
    public void unknownSerialGetsTheErrorCode() throws Exception {
        OppraMessageDataParser found = reply("50", send("50", search("1", "999999999999", "001")));
        assertEquals("999", found.getResCode());
        assertEquals("999", found.getStrCodeData("INICODE"));

        Map change = request("MGR01");
        change.put("CERTSERIAL", "999999999999");
        change.put("SERVICECODE", "30");
        assertEquals("999", reply("40", send("40", change)).getResCode());
    }

    @Test
    public void multiRecordReplyIsWalkedRecordByRecord() throws Exception {
        send("20", registration("hong03", "01"));
        send("20", registration("hong03", "04"));
        IniOPPRA ra = send("50", search("3", "hong03", "010"));

        OppraMessageDataParser reply = new OppraMessageDataParser("50");
        reply.setLoopData(ra.getResCommonPart(), ra.getResDataPart());
        assertEquals(2, reply.getLoopSize());
        for (int i = 0; i < 2; i++) {
            reply.setRecord(i);
            assertEquals("000", reply.getResCode());
            assertEquals(i == 0 ? "01" : "04", reply.getStrCodeData("CERTPOLICY"));
            assertEquals("cn=홍길동,ou=개인", reply.getStrCodeData("SUBJECTDN"));
            assertEquals("002", reply.getStrCodeData("TOTALRECORDNUM"));
            assertEquals("00" + (i + 1), reply.getStrCodeData("CURRENTRECORNUM"));
        }
    }

    @Test
    public void refusedConnectionRaisesConnectException() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        try {
            new IniOPPRA("127.0.0.1", port).initialize();
            fail("connected to a closed port");
        } catch (IniOPPRAConnectException e) {
        }
    }

    @Test
    public void olderParsersReadVersion4Replies() throws Exception {
        OppraServer v4 = new OppraServer(0, 4);
        v4.start();
        try {
            IniOPPRA ra = old(v4, 20, "MGR01$1$개인$홍길동$1234567890123$hong04$01$01$04$$$$$$$");
            IssueDataParser issued = new IssueDataParser(ra.getResDataPart());
            assertEquals("000", issued.getResCode());
            assertEquals("hong04", issued.getUserID());
            assertEquals(16, issued.getAppCode().length());

            ra = old(v4, 50, "MGR01$01$01$04$3$hong04$001$001$");
            JohoeiDataParser found = new JohoeiDataParser(ra.getResCommonPart(), ra.getResDataPart());
            found.setRecord(found.getRecords()[0]);
            assertEquals("10", found.getCertStatus());
            String serial = found.getCertSerial();

            ra = old(v4, 40, "MGR01$01$01$04$" + serial + "$30$");
            StatusChangeDataParser changed = new StatusChangeDataParser(ra.getResDataPart());
            assertEquals("000", changed.getResCode());
            assertEquals(serial, changed.getCertSerial());

            ra = old(v4, 50, "MGR01$01$01$04$1$" + serial + "$001$001$");
            found = new JohoeiDataParser(ra.getResCommonPart(), ra.getResDataPart());
            found.setRecord(found.getRecords()[0]);
            assertEquals("30", found.getCertStatus());
        } finally {
            v4.close();
        }
    }

    /** Version 4: the client writes the header itself. */
    static IniOPPRA old(OppraServer server, int code, String body) throws Exception {
        IniOPPRA ra = new IniOPPRA("127.0.0.1", server.getPort(), "4");
        ra.setCharEncoding("euc-kr");
        ra.initialize();
        try {
            ra.requestRAW(code, body);
        } finally {
            ra.close();
        }
        return ra;
    }

    @Test
    public void replyArrivingInPiecesIsReadWhole() throws Exception {
        String first = "000$정상처리$01$MGR01$01$100000000001$hong05$cn=홍길동,ou=개인$1234567890123$20250101$20260101$10$002$001$";
        String second = "000$정상처리$01$MGR01$04$100000000002$hong05$cn=홍길동,ou=개인$1234567890123$20250101$20260101$10$002$002$";
        final byte[] a = first.getBytes("EUC-KR");
        final byte[] b = second.getBytes("EUC-KR");
        String expected = "0" + a.length + first + "0" + b.length + second;
        final ServerSocket s = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread slow = new Thread() {
            public void run() {
                try {
                    for (int n = 0; n < 2; n++) {
                        java.net.Socket c = s.accept();
                        java.io.DataInputStream in = new java.io.DataInputStream(c.getInputStream());
                        byte[] head = new byte[24];
                        in.readFully(head);
                        in.readFully(new byte[Integer.parseInt(new String(head, "US-ASCII").substring(20, 24))]);
                        java.io.OutputStream out = c.getOutputStream();
                        out.write(("5120250101120000" + "0002" + "0" + a.length).getBytes("US-ASCII"));
                        out.write(a, 0, 30);
                        out.flush();
                        Thread.sleep(200);
                        out.write(a, 30, a.length - 30);
                        out.write(("0" + b.length).getBytes("US-ASCII"));
                        out.write(b, 0, 30);
                        out.flush();
                        Thread.sleep(200);
                        out.write(b, 30, b.length - 30);
                        out.flush();
                        c.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        slow.start();
        try {
            IniOPPRA ra = new IniOPPRA("127.0.0.1", s.getLocalPort(), "4");
            ra.setCharEncoding("euc-kr");
            ra.initialize();
            ra.requestRAW(50, "MGR01$01$01$04$3$hong05$001$002$");
            ra.close();
            assertEquals(expected, ra.getResDataPart());

            ra = new IniOPPRA("127.0.0.1", s.getLocalPort(), "4");
            ra.setCharEncoding("euc-kr");
            ra.initialize();
            ra.requestRAW("5020250101120000000100040000");
            ra.close();
            assertEquals(expected, ra.getResDataPart());
        } finally {
            s.close();
        }
    }

    @Test
    public void replyFieldsAreReadByTheLayoutOfTheReply() throws Exception {
        new IniOPPRA("127.0.0.1", server.getPort()); // version 5 layouts
        OppraMessageDataParser refused = new OppraMessageDataParser("A6", "0040998$요청을 처리할 수 없습니다$901$한도 초과$$$$$");
        assertEquals("901", refused.getStrCodeData("ADDRESCODE"));
        assertEquals("한도 초과", refused.getStrCodeData("ADDRESMSG"));

        OppraMessageDataParser byCert = new OppraMessageDataParser("52",
                "0090000$정상처리$20250101120000$01$2$20260101$04$100000000001$1$20250101$20260101$1234567890123$cn=홍길동$");
        assertEquals("100000000001", byCert.getStrCodeData("CERTSERIAL"));
        assertEquals("cn=홍길동", byCert.getStrCodeData("DN_NAME"));
    }

    @Test
    public void tokenizerKeepsEmptyFields() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            SimpleStringTokenizer.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String out = buf.toString("UTF-8");
        assertTrue(out, out.startsWith("countTokens:[11]"));
        assertTrue(out, out.contains("[6][]"));
        assertTrue(out, out.contains("[8][에러]"));
    }
}
