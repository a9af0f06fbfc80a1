/*
 * Checks how XmlHelper parses server replies. A ResponseResult envelope is read first, and the
 * payload its toString returns goes to a second, type-specific deserializer; for work items this
 * happens once more for each item's content. Cases cover raw and entity-escaped payloads, and
 * lists with or without wrapper elements. They also cover attribute-valued fields, absent fields
 * left null, an error reply with no Tag, a serialize-then-parse round trip, and an unclosed
 * document that must throw. The tests share no state, and most build their input through reply.
 */
package jeez.pms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.Announce;
import jeez.pms.bean.Customers;
import jeez.pms.bean.Email;
import jeez.pms.bean.Employee;
import jeez.pms.bean.Employees;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.MyWorkBean;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Tree;
import jeez.pms.bean.Undeal;

@RunWith(RobolectricTestRunner.class)
public class XmlHelperTest {

    /**
     * Puts tag into the Tag element unescaped, so the payload arrives as nested child elements
     * rather than text. The envelope always reports Success true with an empty ErrorMessage.
     */
    private static String reply(String tag) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ResponseResult><Success>true</Success>"
                + "<ErrorMessage></ErrorMessage><Tag>" + tag + "</Tag></ResponseResult>";
    }

    @Test
    public void todoListWithMailNoticeAndBillItems() throws Exception {
        // Three work items with different ContentType values, each carrying its own ItemXml
        // payload. The third holds two Undeal rows so their order can be checked.
        String xml = reply("<MyWorkBean><Content><Items>"
                + "<MyWorkItem><ContentType>-1</ContentType><Date>2026-12-01 09:00</Date><TemporaryID>11</TemporaryID>"
                + "<ItemXml><Emails><Email><Subject>Meeting</Subject><Content>At ten</Content><SenderName>Li Lei</SenderName>"
                + "<MessageID>501</MessageID><Isread>1</Isread><EmployeeID>7</EmployeeID><InnerReceiver>Wang;</InnerReceiver>"
                + "</Email></Emails></ItemXml></MyWorkItem>"
                + "<MyWorkItem><ContentType>881</ContentType><TemporaryID>12</TemporaryID>"
                + "<ItemXml><Announces><Announce><Name>Water cut</Name><AnnounceID>31</AnnounceID><Content>Friday &amp; Saturday</Content>"
                + "</Announce></Announces></ItemXml></MyWorkItem>"
                + "<MyWorkItem><ContentType>-2</ContentType><TemporaryID>13</TemporaryID><IsCommunicate>1</IsCommunicate>"
                + "<ItemXml><UnDealed><Undeal><Subject>Repair bill</Subject><MsgID>9001</MsgID><KID>77</KID></Undeal>"
                + "<Undeal><Subject>Leave</Subject><MsgID>9002</MsgID><KID>78</KID></Undeal></UnDealed></ItemXml></MyWorkItem>"
                + "</Items></Content></MyWorkBean>");

        ResponseResult result = XmlHelper.deResponseResultSerialize(xml);
        assertTrue(result.isSuccess());
        // The test relies on result.toString() yielding the Tag's inner markup, which is why that
        // string is parsed as the next document.
        MyWorkBean bean = XmlHelper.deMyWorkBeanSerialize(result.toString());
        List<MyWorkItem> items = bean.getContent().getItems();
        assertEquals(3, items.size());

        MyWorkItem mail = items.get(0);
        assertEquals(-1, mail.getContentType());
        assertEquals("2026-12-01 09:00", mail.getDate());
        assertEquals(11, mail.getTemporaryID());
        // Each item's toString is expected to give its ItemXml content, so the mail item is parsed
        // again as an Emails list. Its Isread value of 1 must read as true.
        Email email = XmlHelper.deEmailSerialize(mail.toString()).getList().get(0);
        assertEquals("Meeting", email.getSubject());
        assertEquals("Li Lei", email.getSenderName());
        assertEquals(501, email.getMessageID());
        assertEquals(7, email.getEmployeeID());
        assertTrue(email.isIsread());
        assertEquals("Wang;", email.getInnerReceiver());

        Announce notice = XmlHelper.deAnnounceSerialize(items.get(1).toString()).getList().get(0);
        assertEquals(881, items.get(1).getContentType());
        assertEquals("Water cut", notice.getName());
        assertEquals(31, notice.getAnnounceID());
        // The &amp; in the source must come back decoded as a single ampersand.
        assertEquals("Friday & Saturday", notice.getContent());

        MyWorkItem bill = items.get(2);
        assertEquals(1, bill.getIsCommunicate());
        List<Undeal> undeals = XmlHelper.deUnDealedSerialize(bill.toString()).getUndeal();
        assertEquals(2, undeals.size());
        assertEquals("Repair bill", undeals.get(0).getSubject());
        assertEquals(9002, undeals.get(1).getMsgID());
        // Comparing through String.valueOf keeps this check independent of the numeric type the
        // KID getter returns.
        assertEquals("78", String.valueOf(undeals.get(1).getKID()));
    }

    @Test
    public void employeePage() throws Exception {
        // The second employee omits most elements, which lets the test check what happens to
        // absent fields.
        ResponseResult result = XmlHelper.deResponseResultSerialize(reply("<Employees>"
                + "<Employee><EmployeeID>3</EmployeeID><Name>Zhang San</Name><DeptID>2</DeptID><DeptName>Service</DeptName>"
                + "<Mobile>13800000000</Mobile><Sex>2</Sex><OrgID>1</OrgID></Employee>"
                + "<Employee><EmployeeID>4</EmployeeID><Name>Li Si</Name></Employee></Employees>"));
        Employees employees = XmlHelper.deEmployeeSerialize(result.toString());
        List<Employee> list = employees.getList();
        assertEquals(2, list.size());
        Employee first = list.get(0);
        assertEquals(3, first.getEmployeeID());
        assertEquals("Zhang San", first.getName());
        assertEquals(2, first.getDeptID());
        assertEquals("Service", first.getDeptName());
        assertEquals("13800000000", first.getMobile());
        assertEquals(2, first.getSex());
        assertEquals(4, list.get(list.size() - 1).getEmployeeID());
        // Mobile is absent for the second employee, so it is expected to be null rather than an
        // empty string.
        assertNull(list.get(1).getMobile());
    }

    @Test
    public void billWithAccessoriesAndOpinions() throws Exception {
        // Opinion appears both as the list item and as a field inside that item. DealData holds
        // markup that must survive untouched.
        ResponseResult result = XmlHelper.deResponseResultSerialize(reply("<GetOneNewsAndOpinions>"
                + "<Dealer>Wang Wu</Dealer><CanCheck>1</CanCheck>"
                + "<Accessories><Accessory><AccessoryID>61</AccessoryID><FileName>a.jpg</FileName><FileSize>2048</FileSize></Accessory>"
                + "<Accessory><AccessoryID>62</AccessoryID><FileName>b.pdf</FileName></Accessory></Accessories>"
                + "<Opinions><Opinion><Person>Zhao</Person><Opinion>Agree</Opinion><Time>2026-12-02</Time><EmployeeID>9</EmployeeID></Opinion></Opinions>"
                + "<DealData><WareHouseBill><ID>5</ID><Remark>r</Remark></WareHouseBill></DealData>"
                + "</GetOneNewsAndOpinions>"));
        GetOneNewsAndOpinions bill = XmlHelper.deGetOneNewsAndOpinionssSerialize(result.toString());
        assertEquals("Wang Wu", bill.getDealer());
        assertEquals(1, bill.getCanCheck());
        List<Accessory> files = bill.getAccessories().getAccessoryList();
        assertEquals(2, files.size());
        assertEquals(61, files.get(0).getAccessoryID());
        assertEquals("b.pdf", files.get(1).getFileName());
        assertEquals(2048, files.get(0).getFileSize());
        List<Opinion> opinions = bill.getOpinions().getOpinions();
        assertEquals(1, opinions.size());
        assertEquals("Zhao", opinions.get(0).getPerson());
        assertEquals("Agree", opinions.get(0).getOpinion());
        assertEquals(Integer.valueOf(9), opinions.get(0).getEmployeeID());
        // ConvertDealData must return DealData's children as the literal markup string, not as
        // parsed fields.
        assertEquals("<WareHouseBill><ID>5</ID><Remark>r</Remark></WareHouseBill>", bill.ConvertDealData());
    }

    @Test
    public void errorReply() throws Exception {
        // No XML declaration and no Tag element. Parsing still succeeds, getTag is null and
        // toString falls back to an empty string.
        ResponseResult result = XmlHelper.deResponseResultSerialize(
                "<ResponseResult><Success>false</Success><ErrorMessage>No such user</ErrorMessage></ResponseResult>");
        assertFalse(result.isSuccess());
        assertEquals("No such user", result.getErrorMessage());
        assertNull(result.getTag());
        assertEquals("", result.toString());
    }

    @Test
    public void escapedPayloadAndListWrapperNamedLikeTheField() throws Exception {
        // Success is 1 instead of true here, and the payload is entity-escaped text instead of
        // child elements. Both forms must still parse.
        ResponseResult result = XmlHelper.deResponseResultSerialize("<ResponseResult><Success>1</Success><Tag>"
                + "&lt;Customers&gt;&lt;Customer&gt;&lt;CustomerInfo&gt;&lt;Name&gt;Chen&lt;/Name&gt;&lt;/CustomerInfo&gt;"
                + "&lt;/Customer&gt;&lt;/Customers&gt;</Tag></ResponseResult>");
        assertTrue(result.isSuccess());
        Customers customers = XmlHelper.deCustomersSerialize(result.toString());
        // getName is read on the list element, although Name sits one level deeper inside a
        // CustomerInfo child.
        assertEquals("Chen", customers.getCustomer().get(0).getName());
    }

    @Test
    public void listReplyWithOrWithoutWrapper() throws Exception {
        // deTreesSerialize accepts three shapes: a list wrapped in Trees, a single bare Tree, or
        // an empty wrapper. The empty wrapper yields an empty list, not null.
        List<Tree> wrapped = XmlHelper.deTreesSerialize("<Trees><Tree><Id>1</Id><FolderName>Water</FolderName></Tree>"
                + "<Tree><Id>2</Id><FolderName>Power</FolderName></Tree></Trees>");
        assertEquals(2, wrapped.size());
        assertEquals("Power", wrapped.get(1).getFolderName());
        List<Tree> bare = XmlHelper.deTreesSerialize("<Tree><Id>3</Id></Tree>");
        assertEquals(1, bare.size());
        assertEquals(3, bare.get(0).getId());
        assertTrue(XmlHelper.deTreesSerialize("<Trees></Trees>").isEmpty());
    }

    @Test
    public void oneItemGivenByAttributesIsRead() throws Exception {
        // Fields given as attributes of a self-closing Tree must be read the same way as child
        // elements.
        List<Tree> one = XmlHelper.deTreesSerialize("<Trees><Tree Id=\"4\" FolderName=\"Gas\"/></Trees>");
        assertEquals(1, one.size());
        assertEquals("Gas", one.get(0).getFolderName());
        // A List child that carries only a namespace attribute counts as no items.
        assertTrue(XmlHelper.deTreesSerialize("<Trees><List xmlns:xsi=\"x\"/></Trees>").isEmpty());
    }

    @Test
    public void serializedBeanReadsBack() throws Exception {
        Employees page = XmlHelper.deEmployeeSerialize("<Employees><Employee><EmployeeID>5</EmployeeID>"
                + "<Name>A &lt;B&gt;</Name></Employee></Employees>");
        // Serializing wraps the employees in a List element, escapes the angle brackets in the
        // name and leaves out the unset DeptName. Parsing that output must give back the original
        // values.
        String xml = XmlHelper.serialize(page);
        assertTrue(xml.startsWith("<Employees><List><Employee>"));
        assertTrue(xml.contains("<Name>A &lt;B&gt;</Name>"));
        assertTrue(xml.contains("<EmployeeID>5</EmployeeID>"));
        assertFalse(xml.contains("<DeptName>"));
        Employee back = XmlHelper.deEmployeeSerialize(xml).getList().get(0);
        assertEquals(5, back.getEmployeeID());
        assertEquals("A <B>", back.getName());
    }

    @Test(expected = XmlPullParserException.class)
    public void malformedReplyThrows() throws Exception {
        // The root element is never closed, so the parser reaches end of document and must throw
        // XmlPullParserException.
        XmlHelper.deResponseResultSerialize("<ResponseResult><Success>true</Success>");
    }
}
