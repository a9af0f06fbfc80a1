/*
 * Turns XML text into bean objects by reflection, and beans back into XML. parse builds a small
 * Node tree under a synthetic root; read or readList picks the element that stands for the bean,
 * and fill walks the bean's fields, using listItems, value and convert to turn child elements or
 * attributes into field values. serialize goes the other way through write, naming elements after
 * fields and classes. The many de...Serialize methods are thin wrappers that each fix one target
 * class, and the class keeps no fields, so calls share no state.
 */
package jeez.pms.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.*;
import jeez.pms.mobilesys.opendoor.DoorsAuthPoolBean;

/**
 * Reads the PMS web service's XML replies into beans, and writes a bean as XML.
 * One mapping for every bean: a field matches the child element of the same name (case-insensitive);
 * a List field F takes the children of element F, or else every child named F or like its item class;
 * a String field whose element holds elements gets that element's inner XML.
 */
public class XmlHelper {

    /** One parsed element: name, attributes, text and child elements. */
    private static class Node {
        /**
         * name is set by parse right after construction; text gathers every TEXT event, including
         * whitespace between child elements, which is why readers trim it.
         */
        String name;
        /**
         * Attributes are held as {name, value} pairs in document order.
         */
        final List<String[]> attrs = new ArrayList<String[]>();
        final StringBuilder text = new StringBuilder();
        final List<Node> children = new ArrayList<Node>();

        /**
         * Returns the first child with this name, ignoring case; later children of the same name
         * are reached only by walking children.
         */
        Node child(String n) {
            for (Node c : children) {
                if (c.name.equalsIgnoreCase(n)) return c;
            }
            return null;
        }

        /**
         * Same first-match, case-insensitive rule for attributes; null when absent.
         */
        String attr(String n) {
            for (String[] a : attrs) {
                if (a[0].equalsIgnoreCase(n)) return a[1];
            }
            return null;
        }

        /** The text, or the XML of the child elements when there are any. */
        String inner() {
            // A leaf returns its raw text; with children, text between them is dropped and the
            // children are re-serialized, e.g. <a>x<b>1</b></a> gives "<b>1</b>".
            if (children.isEmpty()) return text.toString();
            StringBuilder sb = new StringBuilder();
            for (Node c : children) c.write(sb);
            return sb.toString();
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            // Attribute values are escaped; element and attribute names are written as read.
            for (String[] a : attrs) sb.append(' ').append(a[0]).append("=\"").append(escape(a[1])).append('"');
            sb.append('>');
            // Text is written only for leaves, matching inner(), so text beside child elements is
            // not reproduced.
            if (children.isEmpty()) sb.append(escape(text.toString()));
            for (Node c : children) c.write(sb);
            sb.append("</").append(name).append('>');
        }
    }

    private static Node parse(String xml) throws XmlPullParserException {
        // null becomes empty, and a leading XML declaration is cut off because it may not appear
        // inside the <R> wrapper added below.
        String body = xml == null ? "" : xml.trim();
        if (body.startsWith("<?")) body = body.substring(body.indexOf("?>") + 2);
        XmlPullParser parser = Xml.newPullParser();
        // Wrapping in <R> lets input with several top-level elements, or bare text, parse as one
        // document, e.g. "<A/><B/>" gives R with children A and B.
        parser.setInput(new StringReader("<R>" + body + "</R>"));
        List<Node> stack = new ArrayList<Node>();
        Node root = null;
        int ev = parser.getEventType();
        while (ev != XmlPullParser.END_DOCUMENT) {
            if (ev == XmlPullParser.START_TAG) {
                Node n = new Node();
                n.name = parser.getName();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    n.attrs.add(new String[]{parser.getAttributeName(i), parser.getAttributeValue(i)});
                }
                // The first start tag is the R wrapper and becomes root; every later element is
                // attached to whatever element is on top of the stack.
                if (stack.isEmpty()) root = n; else stack.get(stack.size() - 1).children.add(n);
                stack.add(n);
            } else if (ev == XmlPullParser.END_TAG) {
                // END_TAG pops the element it closes, so the stack always holds the currently open
                // elements.
                stack.remove(stack.size() - 1);
            } else if (ev == XmlPullParser.TEXT && !stack.isEmpty()) {
                // Text goes to the innermost open element; several TEXT events for one element are
                // concatenated.
                stack.get(stack.size() - 1).text.append(parser.getText());
            }
            try {
                ev = parser.next();
            } catch (IOException e) {
                // An IOException from the reader is rethrown as XmlPullParserException, so callers
                // deal with a single exception type.
                throw new XmlPullParserException(e.toString());
            }
        }
        // The returned node is the synthetic R; empty input gives an R with no children.
        return root;
    }

    /** Reads xml into a new T: the element named like T, or the top level when there is none. */
    public static <T> T read(String xml, Class<T> type) throws XmlPullParserException {
        Node top = parse(xml);
        Node root = top;
        // The single top element is descended into when it is named like T or when no field of T
        // carries its name; otherwise it is taken as a field of T and R itself is filled. For a T
        // with field Name, "<Name>x</Name>" fills Name, while "<Data>…</Data>" is entered. With
        // two or more top elements R is filled directly.
        if (top.children.size() == 1) {
            Node only = top.children.get(0);
            if (only.name.equalsIgnoreCase(type.getSimpleName()) || fieldNamed(type, only.name) == null) root = only;
        }
        try {
            return fill(root, type);
        } catch (ReflectiveOperationException e) {
            throw new XmlPullParserException("cannot read " + type.getSimpleName() + ": " + e);
        }
    }

    /** Reads xml into a list of T: the elements named like T, or every child of one wrapping element. */
    public static <T> List<T> readList(String xml, Class<T> type) throws XmlPullParserException {
        Node top = parse(xml);
        // wrapped means exactly one top element not named like T, taken as a container whose
        // children are all items.
        boolean wrapped = top.children.size() == 1 && !top.children.get(0).name.equalsIgnoreCase(type.getSimpleName());
        if (wrapped) top = top.children.get(0);
        // One more level is unwrapped when that container holds a single child that looks like a
        // list holder: none of its attributes names a field of T and holdsItems agrees, e.g.
        // <Trees><List><Tree/><Tree/></List></Trees> yields the two Tree elements.
        if (wrapped && top.children.size() == 1 && !namesField(top.children.get(0), type) && holdsItems(top.children.get(0), type)) top = top.children.get(0); // one empty <List/> holds no items
        List<T> list = new ArrayList<T>();
        try {
            for (Node c : top.children) {
                // When wrapped, every child counts whatever its name; otherwise only top-level
                // elements named like T are items and the rest are skipped.
                if (wrapped || c.name.equalsIgnoreCase(type.getSimpleName())) list.add(type.cast(value(c, type)));
            }
        } catch (ReflectiveOperationException e) {
            throw new XmlPullParserException("cannot read " + type.getSimpleName() + ": " + e);
        }
        return list;
    }

    /**
     * Matches case-insensitively and takes the first hit in fields() order, so a subclass field
     * shadows a same-named superclass field.
     */
    private static Field fieldNamed(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        // Walks from type up through its superclasses, stopping before Object, so inherited fields
        // follow the class's own.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static, final, transient and synthetic fields are neither read nor written, e.g.
                // a serialVersionUID constant.
                if (Modifier.isStatic(m) || Modifier.isFinal(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                list.add(f);
            }
        }
        return list;
    }

    private static <T> T fill(Node node, Class<T> type) throws ReflectiveOperationException {
        // T needs a no-argument constructor; it may be private, since it is made accessible.
        java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        T bean = ctor.newInstance();
        for (Field f : fields(type)) {
            f.setAccessible(true);
            Class<?> ft = f.getType();
            // A list field found empty-handed by listItems is left as the constructor set it
            // rather than given an empty list.
            if (List.class.isAssignableFrom(ft)) {
                Class<?> item = itemClass(f.getGenericType());
                List<Node> items = listItems(node, f.getName(), item);
                if (items != null) {
                    List<Object> list = new ArrayList<Object>();
                    // Each item goes through value, so a list of String or numbers takes leaf text
                    // while a list of beans is filled recursively.
                    for (Node c : items) list.add(value(c, item));
                    f.set(bean, list);
                }
                continue;
            }
            // A non-list field comes from the child element of its name, or else from an attribute
            // of that name; the element wins when both exist.
            Node c = node.child(f.getName());
            if (c != null) {
                Object v = value(c, ft);
                // A null result, such as a blank number, keeps the field's default instead of
                // storing null.
                if (v != null) f.set(bean, v);
            } else {
                String a = node.attr(f.getName());
                if (a != null) {
                    Object v = convert(a, ft);
                    if (v != null) f.set(bean, v);
                }
            }
        }
        return bean;
    }

    /**
     * The item elements of list field F: the children of a single child F that holds items (it has
     * no child, or children named like the item class, or none named like the item's fields);
     * otherwise every direct child named F or like the item class. Null when there are none.
     */
    private static List<Node> listItems(Node node, String name, Class<?> item) {
        List<Node> named = new ArrayList<Node>();
        List<Node> items = new ArrayList<Node>();
        for (Node c : node.children) {
            boolean isField = c.name.equalsIgnoreCase(name);
            if (isField) named.add(c);
            // Children named like the field or like the item class are both gathered, e.g. for a
            // field Rooms of item class Room both <Rooms> and <Room> children count.
            if (isField || c.name.equalsIgnoreCase(item.getSimpleName())) items.add(c);
        }
        // A single field-named child that acts as a container gives all its children, whatever
        // their names, e.g. <Rooms><Room/><Room/></Rooms> gives two Room nodes; one whose
        // attributes name item fields is instead an item itself.
        if (named.size() == 1 && !namesField(named.get(0), item) && holdsItems(named.get(0), item)) return named.get(0).children;
        // Several field-named children are each one item, e.g. <Tag>a</Tag><Tag>b</Tag> for a
        // String list Tag gives "a" and "b"; null rather than an empty list lets fill leave the
        // field untouched.
        return items.isEmpty() ? null : items;
    }

    /**
     * Any attribute naming a field of type marks n as an item rather than a wrapper.
     */
    private static boolean namesField(Node n, Class<?> type) {
        for (String[] a : n.attrs) {
            if (fieldNamed(type, a[0]) != null) return true;
        }
        return false;
    }

    private static boolean holdsItems(Node n, Class<?> item) {
        // A childless node holds no items only when its text is blank; with text it is one item,
        // e.g. <Tags/> gives an empty list while <Tags>a</Tags> gives ["a"].
        if (n.children.isEmpty()) return n.text.toString().trim().length() == 0;
        // For simple item types any child elements count as items.
        if (simple(item)) return true;
        // The first decisive child settles it: one named like the item class means container, one
        // named like an item field means n is an item itself; children matching neither are passed
        // over.
        for (Node c : n.children) {
            if (c.name.equalsIgnoreCase(item.getSimpleName())) return true;
            if (fieldNamed(item, c.name) != null) return false;
        }
        // With no decisive child the node is taken as a container.
        return true;
    }

    private static Class<?> itemClass(Type t) {
        if (t instanceof ParameterizedType) {
            // Only the first type argument counts; a nested generic such as List<List<String>>
            // gives its raw class List.
            Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (a instanceof Class) return (Class<?>) a;
            if (a instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) a).getRawType();
        }
        // A raw List, a wildcard or a type variable falls back to String items.
        return String.class;
    }

    private static boolean simple(Class<?> t) {
        // Simple types are read from text by convert; anything else is taken as a bean and filled
        // field by field, and Object counts as simple, receiving the raw inner text.
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
                || t == Character.class || t.isEnum() || t == java.util.Date.class || t == Object.class;
    }

    private static Object value(Node n, Class<?> t) throws ReflectiveOperationException {
        // String and Object take inner(), so an element with children yields its XML; other simple
        // types read only the element's own text.
        if (simple(t)) return convert(t == String.class || t == Object.class ? n.inner() : n.text.toString(), t);
        return fill(n, t);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String s, Class<?> t) {
        // Strings come back untrimmed and even when empty; every other type is trimmed first and
        // blank gives null.
        if (t == String.class || t == Object.class) return s;
        String v = s.trim();
        if (v.length() == 0) return null;
        try {
            // Whole-number types parse as double and truncate, so "12.7" gives 12 and "1e3" gives
            // 1000.
            if (t == int.class || t == Integer.class) return (int) Double.parseDouble(v);
            if (t == long.class || t == Long.class) {
                try {
                    // Long tries an exact parse first so large ids keep full precision, e.g.
                    // "9007199254740993" stays exact; only decimals go through double.
                    return Long.parseLong(v);
                } catch (NumberFormatException n) {
                    return (long) Double.parseDouble(v);
                }
            }
            if (t == double.class || t == Double.class) return Double.parseDouble(v);
            if (t == float.class || t == Float.class) return Float.parseFloat(v);
            if (t == short.class || t == Short.class) return (short) Double.parseDouble(v);
            if (t == byte.class || t == Byte.class) return (byte) Double.parseDouble(v);
            // "true" in any case or "1" is true; anything else, "yes" included, is false.
            if (t == boolean.class || t == Boolean.class) return v.equalsIgnoreCase("true") || v.equals("1");
            // Only the first character is kept.
            if (t == char.class || t == Character.class) return v.charAt(0);
            // Enum names must match exactly, case included; a mismatch throws and is caught below,
            // giving null.
            if (t.isEnum()) return Enum.valueOf((Class) t, v);
            if (t == java.util.Date.class) {
                // Strings over ten characters use the date-time pattern, ten or fewer the
                // date-only one; every 'T' is first replaced by a space.
                String p = v.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
                return new java.text.SimpleDateFormat(p, java.util.Locale.US).parse(v.replace('T', ' '));
            }
        } catch (Exception e) {
            // Any parse failure gives null, which fill skips, so a malformed value leaves the
            // field's default.
            return null;
        }
        // Other simple types, such as BigDecimal, also give null.
        return null;
    }

    /** Writes bean as {@code <SimpleName><Field>value</Field>...</SimpleName>}; null fields are left out. */
    public static String serialize(Object bean) {
        // A null bean becomes "", not an empty element.
        if (bean == null) return "";
        StringBuilder sb = new StringBuilder();
        // The root element takes the runtime class's simple name, which read also matches on, so
        // UndertakeCheckDb can store a bill with serialize and parse it back with read.
        write(sb, bean.getClass().getSimpleName(), bean);
        return sb.toString();
    }

    private static void write(StringBuilder sb, String name, Object v) {
        // A null value writes nothing, so a null field has no element and reads back as the
        // field's default.
        if (v == null) return;
        sb.append('<').append(name).append('>');
        if (v instanceof List) {
            // List items are written under their own class's simple name inside the field's
            // element, e.g. a field Rooms with two Room beans gives
            // <Rooms><Room>…</Room><Room>…</Room></Rooms>, the container shape listItems reads
            // back.
            for (Object o : (List<?>) v) {
                if (o != null) write(sb, o.getClass().getSimpleName(), o);
            }
        } else if (simple(v.getClass())) {
            // Dates are written in the date-time pattern that convert reads back; everything else
            // uses its String.valueOf form.
            sb.append(escape(v instanceof java.util.Date
                    ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(v)
                    : String.valueOf(v)));
        } else {
            for (Field f : fields(v.getClass())) {
                f.setAccessible(true);
                try {
                    // A field that cannot be read is skipped without trace.
                    write(sb, f.getName(), f.get(v));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        sb.append("</").append(name).append('>');
    }

    /**
     * Escapes <, >, & and the double quote; an apostrophe passes through unchanged.
     */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // One reader per reply the code parses; each is read(xml, its bean class).
    public static Accessories deAccessoriesSerialize(String xml) throws XmlPullParserException {
        // A reply that is valid XML but names none of the bean's fields gives a bean with
        // defaults, not an exception; only bad XML or failed reflection throws.
        return read(xml, Accessories.class);
    }

    public static Affixs deAffixsSerialize(String xml) throws XmlPullParserException {
        return read(xml, Affixs.class);
    }

    public static AfterTiaoBanItems deAfterTiaoBanItemsSerialize(String xml) throws XmlPullParserException {
        return read(xml, AfterTiaoBanItems.class);
    }

    public static AnnounceDetails deAnnounceDetailsSerialize(String xml) throws XmlPullParserException {
        return read(xml, AnnounceDetails.class);
    }

    public static Announces deAnnounceSerialize(String xml) throws XmlPullParserException {
        return read(xml, Announces.class);
    }

    public static BaseItems deBaseItemsSerialize(String xml) throws XmlPullParserException {
        return read(xml, BaseItems.class);
    }

    public static BookBorrows deBookBorrowSerialize(String xml) throws XmlPullParserException {
        return read(xml, BookBorrows.class);
    }

    public static Books deBooksSerialize(String xml) throws XmlPullParserException {
        return read(xml, Books.class);
    }

    public static BussinessManages deBussinessManagesSerialize(String xml) throws XmlPullParserException {
        return read(xml, BussinessManages.class);
    }

    public static BussinessUnits deBusunitSerialize(String xml) throws XmlPullParserException {
        return read(xml, BussinessUnits.class);
    }

    public static CheckWorks deCheckWorksSerialize(String xml) throws XmlPullParserException {
        return read(xml, CheckWorks.class);
    }

    public static CommonItems deCommonItemsSerialize(String xml) throws XmlPullParserException {
        return read(xml, CommonItems.class);
    }

    public static ComplainTypes deComplainTypesSerialize(String xml) throws XmlPullParserException {
        return read(xml, ComplainTypes.class);
    }

    public static Complains deComplainsSerialize(String xml) throws XmlPullParserException {
        return read(xml, Complains.class);
    }

    public static ContentValueList deContentValueListSerialize(String xml) throws XmlPullParserException {
        return read(xml, ContentValueList.class);
    }

    public static CultrueDegreees deCultrueDegreeSerialize(String xml) throws XmlPullParserException {
        return read(xml, CultrueDegreees.class);
    }

    public static CustomerProtestBill deCustomerProtestBillSerialize(String xml) throws XmlPullParserException {
        return read(xml, CustomerProtestBill.class);
    }

    public static CustomerServiceBill deCustomerServiceBillSerialize(String xml) throws XmlPullParserException {
        return read(xml, CustomerServiceBill.class);
    }

    public static CustomersByRooms deCustomersByRoomsSerialize(String xml) throws XmlPullParserException {
        return read(xml, CustomersByRooms.class);
    }

    public static Customers deCustomersSerialize(String xml) throws XmlPullParserException {
        return read(xml, Customers.class);
    }

    public static DecorateInfo deDecorateInfoSerialize(String xml) throws XmlPullParserException {
        return read(xml, DecorateInfo.class);
    }

    public static Depts deDeptSerialize(String xml) throws XmlPullParserException {
        return read(xml, Depts.class);
    }

    public static DeviceInfoDetail deDeviceInfoDetailSerialize(String xml) throws XmlPullParserException {
        return read(xml, DeviceInfoDetail.class);
    }

    public static DeviceService deDeviceServiceSerialize(String xml) throws XmlPullParserException {
        return read(xml, DeviceService.class);
    }

    public static Devices deDevicesSerialize(String xml) throws XmlPullParserException {
        return read(xml, Devices.class);
    }

    /**
     * DoorsAuthPoolBean comes from the opendoor package rather than jeez.pms.bean, hence its own
     * import; it is read the same way.
     */
    public static DoorsAuthPoolBean deDoorsAuthPoolBeanSerialize(String xml) throws XmlPullParserException {
        return read(xml, DoorsAuthPoolBean.class);
    }

    public static EmailDetails deEmailDetailsSerialize(String xml) throws XmlPullParserException {
        return read(xml, EmailDetails.class);
    }

    public static Emails deEmailSerialize(String xml) throws XmlPullParserException {
        return read(xml, Emails.class);
    }

    public static Employees deEmployeeSerialize(String xml) throws XmlPullParserException {
        return read(xml, Employees.class);
    }

    public static EquipCheckRecord deEquipCheckRecordSerialize(String xml) throws XmlPullParserException {
        return read(xml, EquipCheckRecord.class);
    }

    public static EquipmentBills deEquipmentBillSerialize(String xml) throws XmlPullParserException {
        return read(xml, EquipmentBills.class);
    }

    public static EquipmentDetail deEquipmentDetailDataSerialize(String xml) throws XmlPullParserException {
        return read(xml, EquipmentDetail.class);
    }

    public static FeeBeforeBean deEquipmentFeeBeforeAmountSerialize(String xml) throws XmlPullParserException {
        return read(xml, FeeBeforeBean.class);
    }

    public static FeeCodeBean deEquipmentFeeCodeSerialize(String xml) throws XmlPullParserException {
        return read(xml, FeeCodeBean.class);
    }

    public static FeeListBean deEquipmentFeeListSerialize(String xml) throws XmlPullParserException {
        return read(xml, FeeListBean.class);
    }

    public static HouseListsBean deEquipmentHouselistsSerialize(String xml) throws XmlPullParserException {
        return read(xml, HouseListsBean.class);
    }

    public static MerchantNoLists deEquipmentMerchantNoListsSerialize(String xml) throws XmlPullParserException {
        return read(xml, MerchantNoLists.class);
    }

    public static TradeRecordLists deEquipmentTradeRecordListsSerialize(String xml) throws XmlPullParserException {
        return read(xml, TradeRecordLists.class);
    }

    public static TypeListsBean deEquipmentTypelistsSerialize(String xml) throws XmlPullParserException {
        return read(xml, TypeListsBean.class);
    }

    public static Examines deExamineCheckSerialize(String xml) throws XmlPullParserException {
        return read(xml, Examines.class);
    }

    public static ExamineInfos deExamineInfoSerialize(String xml) throws XmlPullParserException {
        return read(xml, ExamineInfos.class);
    }

    public static ExpressInfo deExpressInfoSerialize(String xml) throws XmlPullParserException {
        return read(xml, ExpressInfo.class);
    }

    public static ExpressInfos deExpressInfosSerialize(String xml) throws XmlPullParserException {
        return read(xml, ExpressInfos.class);
    }

    public static FamilyMembers deFamilyMembersSerialize(String xml) throws XmlPullParserException {
        return read(xml, FamilyMembers.class);
    }

    public static FileTranss deFileTranssSerialize(String xml) throws XmlPullParserException {
        return read(xml, FileTranss.class);
    }

    public static ForloughItems deForlounghItemSerialize(String xml) throws XmlPullParserException {
        return read(xml, ForloughItems.class);
    }

    public static InspectionInfobean deGetInspectionInfoSerialize(String xml) throws XmlPullParserException {
        return read(xml, InspectionInfobean.class);
    }

    public static GetOneNewsAndOpinions deGetOneNewsAndOpinionssSerialize(String xml) throws XmlPullParserException {
        return read(xml, GetOneNewsAndOpinions.class);
    }

    public static Head deHeadSerialize(String xml) throws XmlPullParserException {
        return read(xml, Head.class);
    }

    public static InspectionPointsFree deInspectionPointsFreeSerialize(String xml) throws XmlPullParserException {
        return read(xml, InspectionPointsFree.class);
    }

    public static InspectionResultDatas deInspectionResultDatasUsersSerialize(String xml) throws XmlPullParserException {
        return read(xml, InspectionResultDatas.class);
    }

    public static Issue deIssueSerialize(String xml) throws XmlPullParserException {
        return read(xml, Issue.class);
    }

    public static Issues deIssuesSerialize(String xml) throws XmlPullParserException {
        return read(xml, Issues.class);
    }

    public static Items deItemsSerialize(String xml) throws XmlPullParserException {
        return read(xml, Items.class);
    }

    public static JournalItems deJournalDetailsSerialize(String xml) throws XmlPullParserException {
        return read(xml, JournalItems.class);
    }

    public static Journals deJournalSerialize(String xml) throws XmlPullParserException {
        return read(xml, Journals.class);
    }

    public static LastMeter deLastMeterSerialize(String xml) throws XmlPullParserException {
        return read(xml, LastMeter.class);
    }

    public static LegacyBillbean deLegacySerialize(String xml) throws XmlPullParserException {
        return read(xml, LegacyBillbean.class);
    }

    public static LicenseBorrows deLicenseBorrowSerialize(String xml) throws XmlPullParserException {
        return read(xml, LicenseBorrows.class);
    }

    public static LicenseReturns deLicenseReturnSerialize(String xml) throws XmlPullParserException {
        return read(xml, LicenseReturns.class);
    }

    public static Licenses deLicensesSerialize(String xml) throws XmlPullParserException {
        return read(xml, Licenses.class);
    }

    public static MaintainItems deMaintainItemsSerialize(String xml) throws XmlPullParserException {
        return read(xml, MaintainItems.class);
    }

    public static MaintainRecord deMaintainRecordSerialize(String xml) throws XmlPullParserException {
        return read(xml, MaintainRecord.class);
    }

    public static MaintainUndealData deMaintainUndealDataSerialize(String xml) throws XmlPullParserException {
        return read(xml, MaintainUndealData.class);
    }

    public static MaintainUndealDatas deMaintainUndealDatasSerialize(String xml) throws XmlPullParserException {
        return read(xml, MaintainUndealDatas.class);
    }

    public static Maintain_Plan deMaintain_PlanSerialize(String xml) throws XmlPullParserException {
        return read(xml, Maintain_Plan.class);
    }

    public static MaintainPlanData deMaintianPlanSerialize(String xml) throws XmlPullParserException {
        return read(xml, MaintainPlanData.class);
    }

    public static Materials deMaterialsSerialize(String xml) throws XmlPullParserException {
        return read(xml, Materials.class);
    }

    public static MeettingRooms deMeetRoomSerialize(String xml) throws XmlPullParserException {
        return read(xml, MeettingRooms.class);
    }

    public static Messages deMessageSerialize(String xml) throws XmlPullParserException {
        return read(xml, Messages.class);
    }

    public static MeterBoxs deMeterBoxsSerialize(String xml) throws XmlPullParserException {
        return read(xml, MeterBoxs.class);
    }

    public static MyCalendars deMyCalendarsSerialize(String xml) throws XmlPullParserException {
        return read(xml, MyCalendars.class);
    }

    public static MyWorkBean deMyWorkBeanSerialize(String xml) throws XmlPullParserException {
        return read(xml, MyWorkBean.class);
    }

    public static NotiCount deNotiCountSerialize(String xml) throws XmlPullParserException {
        return read(xml, NotiCount.class);
    }

    public static DoorListenItemBeans deOpenDoorGetBlueSerialize(String xml) throws XmlPullParserException {
        return read(xml, DoorListenItemBeans.class);
    }

    public static Orgs deOrgAndDeptSerialize(String xml) throws XmlPullParserException {
        return read(xml, Orgs.class);
    }

    public static Organizes deOrginOrganizeSerialize(String xml) throws XmlPullParserException {
        return read(xml, Organizes.class);
    }

    public static OutWorks deOutWorksSerialize(String xml) throws XmlPullParserException {
        return read(xml, OutWorks.class);
    }

    public static OvertimeApplys deOvertimeApplySerialize(String xml) throws XmlPullParserException {
        return read(xml, OvertimeApplys.class);
    }

    public static OvertimeTypes deOvertimeTypeSerialize(String xml) throws XmlPullParserException {
        return read(xml, OvertimeTypes.class);
    }

    public static PlanCompletion dePlanCompletionSerialize(String xml) throws XmlPullParserException {
        return read(xml, PlanCompletion.class);
    }

    public static PointRelatedCount dePointRelatedCountSerialize(String xml) throws XmlPullParserException {
        return read(xml, PointRelatedCount.class);
    }

    public static Positions dePositionSerialize(String xml) throws XmlPullParserException {
        return read(xml, Positions.class);
    }

    public static ProblemTypes deProbTypesSerialize(String xml) throws XmlPullParserException {
        return read(xml, ProblemTypes.class);
    }

    public static ProgramCodes deProgramCodeSerialize(String xml) throws XmlPullParserException {
        return read(xml, ProgramCodes.class);
    }

    public static Properties_Importances deProperties_ImportancesSerialize(String xml) throws XmlPullParserException {
        return read(xml, Properties_Importances.class);
    }

    public static ProtestBillDetail deProtestBillDetailSerialize(String xml) throws XmlPullParserException {
        return read(xml, ProtestBillDetail.class);
    }

    public static ProtestServiceCount deProtestServiceCountSerialize(String xml) throws XmlPullParserException {
        return read(xml, ProtestServiceCount.class);
    }

    public static ReCheckItems deReCheckItemsSerialize(String xml) throws XmlPullParserException {
        return read(xml, ReCheckItems.class);
    }

    public static RecheckIssues deRecheckIssuesSerialize(String xml) throws XmlPullParserException {
        return read(xml, RecheckIssues.class);
    }

    public static RelatedCountInfo deRelatedCountInfoSerialize(String xml) throws XmlPullParserException {
        return read(xml, RelatedCountInfo.class);
    }

    public static RepairAndLevelType deRepairAndLevelTypeSerialize(String xml) throws XmlPullParserException {
        return read(xml, RepairAndLevelType.class);
    }

    public static RepairRecord deRepairRecordSerialize(String xml) throws XmlPullParserException {
        return read(xml, RepairRecord.class);
    }

    public static RepairTypeAndLevelType deRepairTypeAndLevelTypeSerialize(String xml) throws XmlPullParserException {
        return read(xml, RepairTypeAndLevelType.class);
    }

    /**
     * UpFile.send passes property 0 of its SOAP reply here, and the success flag and error message
     * it checks come from whichever ResponseResult fields the reply names.
     */
    public static ResponseResult deResponseResultSerialize(String xml) throws XmlPullParserException {
        return read(xml, ResponseResult.class);
    }

    public static ReviewModes deReviewModesSerialize(String xml) throws XmlPullParserException {
        return read(xml, ReviewModes.class);
    }

    /**
     * The target class is Buildings, so the elements read come from Buildings' field names and
     * simple name.
     */
    public static Buildings deRoomCustmerCommunitySerialize(String xml) throws XmlPullParserException {
        return read(xml, Buildings.class);
    }

    public static RoomCustmerOrgs deRoomCustmerOrgSerialize(String xml) throws XmlPullParserException {
        return read(xml, RoomCustmerOrgs.class);
    }

    public static RoomInfoes deRoomInfoSerialize(String xml) throws XmlPullParserException {
        return read(xml, RoomInfoes.class);
    }

    public static Rooms deRoomsSerialize(String xml) throws XmlPullParserException {
        return read(xml, Rooms.class);
    }

    public static Satisfactions deSatisfactionsSerialize(String xml) throws XmlPullParserException {
        return read(xml, Satisfactions.class);
    }

    public static ScanEntity deScanEntitySerialize(String xml) throws XmlPullParserException {
        return read(xml, ScanEntity.class);
    }

    public static ScanRecord deScanRecordSerialize(String xml) throws XmlPullParserException {
        return read(xml, ScanRecord.class);
    }

    /**
     * With a one-element reply, read descends into that element unless Result has a field of the
     * same name.
     */
    public static Result deSerialize(String xml) throws XmlPullParserException {
        return read(xml, Result.class);
    }

    public static BankInfoBean deSerializeBankInfo(String xml) throws XmlPullParserException {
        return read(xml, BankInfoBean.class);
    }

    public static BankNameList deSerializeBankNameList(String xml) throws XmlPullParserException {
        return read(xml, BankNameList.class);
    }

    public static BillTypeList deSerializeBillTypeList(String xml) throws XmlPullParserException {
        return read(xml, BillTypeList.class);
    }

    public static CheckPlanData deSerializeCheckPlanData(String xml) throws XmlPullParserException {
        return read(xml, CheckPlanData.class);
    }

    public static CheckGroups deSerializeGetCheckTypeByOrg(String xml) throws XmlPullParserException {
        return read(xml, CheckGroups.class);
    }

    public static LegacyBaseBean deSerializeLegacyBase(String xml) throws XmlPullParserException {
        return read(xml, LegacyBaseBean.class);
    }

    public static LegacyConstructUnitsbean deSerializeLegacyConstructUnits(String xml) throws XmlPullParserException {
        return read(xml, LegacyConstructUnitsbean.class);
    }

    public static LegacyItemsbean deSerializeLegacyItems(String xml) throws XmlPullParserException {
        return read(xml, LegacyItemsbean.class);
    }

    public static MoneyTypeList deSerializeMoneyTypeList(String xml) throws XmlPullParserException {
        return read(xml, MoneyTypeList.class);
    }

    public static PayTypeList deSerializePayTypeList(String xml) throws XmlPullParserException {
        return read(xml, PayTypeList.class);
    }

    public static QualityLevelLists deSerializeQualityLevelLists(String xml) throws XmlPullParserException {
        return read(xml, QualityLevelLists.class);
    }

    public static UndertakeBeans deSerializeUndertakeCheckList(String xml) throws XmlPullParserException {
        return read(xml, UndertakeBeans.class);
    }

    public static ServiceBillDetail deServiceBillDetailSerialize(String xml) throws XmlPullParserException {
        return read(xml, ServiceBillDetail.class);
    }

    public static ServiceType deServiceItemSerialize(String xml) throws XmlPullParserException {
        return read(xml, ServiceType.class);
    }

    public static ServiceLargeType deServiceItemSerialize1(String xml) throws XmlPullParserException {
        return read(xml, ServiceLargeType.class);
    }

    public static ServiceTolls deServiceTollsSerialize(String xml) throws XmlPullParserException {
        return read(xml, ServiceTolls.class);
    }

    public static SeverityLevels deSeverityLevelsSerialize(String xml) throws XmlPullParserException {
        return read(xml, SeverityLevels.class);
    }

    /**
     * Unlike most wrappers this returns a bare list through readList, so the reply may be a run of
     * SourceRecord elements or one wrapper holding them.
     */
    public static List<SourceRecord> deSourceRecordsSerialize(String xml) throws XmlPullParserException {
        return readList(xml, SourceRecord.class);
    }

    public static SysUsers deSysUsersSerialize(String xml) throws XmlPullParserException {
        return read(xml, SysUsers.class);
    }

    public static TiaoXius deTiaoXiusSerialize(String xml) throws XmlPullParserException {
        return read(xml, TiaoXius.class);
    }

    public static TimeMachines deTimeMachinesSerialize(String xml) throws XmlPullParserException {
        return read(xml, TimeMachines.class);
    }

    public static TravelApplies deTravelAppliesSerialize(String xml) throws XmlPullParserException {
        return read(xml, TravelApplies.class);
    }

    /**
     * Goes the same list path; a single top element named Tree is taken as an item, not a wrapper,
     * so it gives a one-item list.
     */
    public static List<Tree> deTreesSerialize(String xml) throws XmlPullParserException {
        return readList(xml, Tree.class);
    }

    public static UnDealed deUnDealedSerialize(String xml) throws XmlPullParserException {
        return read(xml, UnDealed.class);
    }

    public static UndertakeChecks deUndertakeChecksSerialize(String xml) throws XmlPullParserException {
        return read(xml, UndertakeChecks.class);
    }

    public static UserLogin deUserLoginSerialize(String xml) throws XmlPullParserException {
        return read(xml, UserLogin.class);
    }

    public static Users1 deUsers1Serialize(String xml) throws XmlPullParserException {
        return read(xml, Users1.class);
    }

    public static VacationApplies deVacationApplySerialize(String xml) throws XmlPullParserException {
        return read(xml, VacationApplies.class);
    }

    public static VacationItems deVacationDetailsSerialize(String xml) throws XmlPullParserException {
        return read(xml, VacationItems.class);
    }

    public static GetWHQtyList deWHQtyEntitySerialize(String xml) throws XmlPullParserException {
        return read(xml, GetWHQtyList.class);
    }

    public static WorkCases deWorkCaseSerialize(String xml) throws XmlPullParserException {
        return read(xml, WorkCases.class);
    }

    /**
     * As with every wrapper here, a failure to build WorkLogs by reflection, such as a missing
     * no-argument constructor, reaches the caller as XmlPullParserException.
     */
    public static WorkLogs deWorkLogSerialize(String xml) throws XmlPullParserException {
        return read(xml, WorkLogs.class);
    }
}
