package jeez.pms.mobilesys.opendoor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders exchanged with a Bluetooth door, as hex text.
 * Package: AA, package type (1 byte), data length (2 bytes), data, XOR check of the bytes from the
 * package type to the end of the data (1 byte), 55.
 * Data: orders, each its type (1 byte), body length (1 byte) and body.
 * Times are decimal digits two to a byte (yyyyMMddHHmmss gives 7 bytes).
 */
public class OrderUtil {
    private static final String HEAD = "AA";
    private static final String TAIL = "55";

    /** order types */
    public static final int ORDER_SYNC_TIME = 2;
    public static final int ORDER_OPEN_DOOR = 9;
    public static final int ORDER_RECORDS = 10;

    /** record kinds inside a records order */
    private static final int RECORD_CARD = 1;
    private static final int RECORD_PWD = 2;

    public static String getOpenDoorOrder() {
        return order(ORDER_OPEN_DOOR, "");
    }

    /** type 3/4 sync or clear a password, 5/6 a card; body is the pass and its validity */
    public static String getPasswordOrder(int type, String bodyHex) {
        return order(type, bodyHex);
    }

    /** the door clock set to the server time (any text holding yyyyMMddHHmmss digits) */
    public static String getSyncTimeOrder(String serverTime) {
        return order(ORDER_SYNC_TIME, decimalStr2HexStr(serverTime));
    }

    public static String getDataPackageHex(int packageType, String dataHex) {
        String body = byteHex(packageType) + String.format("%04X", dataHex.length() / 2) + dataHex.toUpperCase();
        return HEAD + body + byteHex(xor(body)) + TAIL;
    }

    /** the data of the first whole package with a right check in hex, or "" while it is incomplete or wrong */
    public static String checkAndGetData(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return "";
        }
        String s = hex.toUpperCase();
        for (int start = 0; start + 8 <= s.length(); start += 2) {
            if (!s.startsWith(HEAD, start)) {
                continue;
            }
            int len = hex2Int(s.substring(start + 4, start + 8));
            int end = start + 8 + len * 2;
            if (len < 0) {
                continue;
            }
            if (s.length() < end + 4) {
                return "";
            }
            String body = s.substring(start + 2, end);
            if (hex2Int(s.substring(end, end + 2)) == xor(body) && s.startsWith(TAIL, end + 2)) {
                return s.substring(start + 8, end);
            }
        }
        return "";
    }

    /** the orders of a package's data */
    public static List<OpenDoorOrderBean> parseOrder(String dataHex) {
        List<OpenDoorOrderBean> list = new ArrayList<OpenDoorOrderBean>();
        int i = 0;
        while (dataHex != null && i + 4 <= dataHex.length()) {
            int type = hex2Int(dataHex.substring(i, i + 2));
            int len = hex2Int(dataHex.substring(i + 2, i + 4));
            if (i + 4 + len * 2 > dataHex.length()) {
                break;
            }
            String body = dataHex.substring(i + 4, i + 4 + len * 2);
            OpenDoorOrderBean bean = new OpenDoorOrderBean();
            bean.setOrderType(type);
            if (type == ORDER_RECORDS) {
                bean.setOrderBodyList(parseRecords(body));
            } else {
                bean.setExtra(body);
            }
            list.add(bean);
            i += 4 + len * 2;
        }
        return list;
    }

    /** records: time (7 bytes), kind (1 card, 2 password), length, the number or password as text */
    private static List<OpenDoorOrderBean.OrderBody> parseRecords(String body) {
        List<OpenDoorOrderBean.OrderBody> list = new ArrayList<OpenDoorOrderBean.OrderBody>();
        int i = 0;
        while (i + 18 <= body.length()) {
            String time = body.substring(i, i + 14);
            int kind = hex2Int(body.substring(i + 14, i + 16));
            int len = hex2Int(body.substring(i + 16, i + 18));
            if (i + 18 + len * 2 > body.length()) {
                break;
            }
            String text = new String(hexString2Bytes(body.substring(i + 18, i + 18 + len * 2)));
            OpenDoorOrderBean.OrderBody record = new OpenDoorOrderBean.OrderBody();
            record.setTime(time);
            if (kind == RECORD_CARD) {
                record.setInnerNumber(text);
            } else if (kind == RECORD_PWD) {
                record.setPwd(text);
            }
            list.add(record);
            i += 18 + len * 2;
        }
        return list;
    }

    /** the door answers 0 when it opened */
    public static boolean isOpendoorSuccess(int status) {
        return status == 0;
    }

    /** a record time (7 bytes of two digits) as yyyy-MM-dd HH:mm:ss */
    public static String processTime(String timeHex) {
        StringBuilder d = new StringBuilder();
        for (int i = 0; timeHex != null && i + 2 <= timeHex.length(); i += 2) {
            d.append(String.format("%02d", hex2Int(timeHex.substring(i, i + 2))));
        }
        if (d.length() != 14) {
            return d.toString();
        }
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
                + d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
    }

    /** the digits of text, two to a byte (a leading 0 is added to an odd count) */
    public static String decimalStr2HexStr(String text) {
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        if (digits.length() % 2 == 1) {
            digits = "0" + digits;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 2) {
            sb.append(byteHex(Integer.parseInt(digits.substring(i, i + 2))));
        }
        return sb.toString();
    }

    /** the text's bytes, led by their count */
    public static String toHexString(String text) {
        byte[] b = text.getBytes();
        return byteHex(b.length) + bytes2HexString(b);
    }

    public static int hex2Int(String hex) {
        try {
            return Integer.parseInt(hex, 16);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static byte[] hexString2Bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public static String bytes2HexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(byteHex(x & 0xFF));
        }
        return sb.toString();
    }

    private static String order(int type, String bodyHex) {
        return byteHex(type) + byteHex(bodyHex.length() / 2) + bodyHex.toUpperCase();
    }

    private static String byteHex(int v) {
        return String.format("%02X", v & 0xFF);
    }

    private static int xor(String hex) {
        int x = 0;
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            x ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return x;
    }
}
