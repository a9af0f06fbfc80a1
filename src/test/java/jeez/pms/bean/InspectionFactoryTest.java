/*
 * Checks which inspection points InspectionFactory returns for a bill, using rows written straight
 * into the InspectionPoint table. setUp opens the database through DatabaseManager, seeds five
 * points across two bills, two show numbers and two equipment ids, then closes it. Each test asks
 * the factory for an AREA or EQUIP source and calls that source's GetItems. In these tests its
 * four arguments act as bill, equipment id, show number and a stop-task flag.
 */
package jeez.pms.bean;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class InspectionFactoryTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test runs in a fresh Robolectric application, so the manager is rebound to a helper
        // built on that application's context before the seed rows are written.
        DatabaseManager.initializeInstance(new DbHelper(context));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Bill 5, show 1, equipment 40 holds exactly two points. The next two rows differ from
        // them only in equipment or only in bill, so a query that ignored either column would
        // return more than two.
        point(db, 5, 1, 40, 0, "Pump pressure");
        point(db, 5, 1, 40, 0, "Pump noise");
        point(db, 5, 1, 41, 0, "Other pump");
        // The only area point: type 1, no equipment, show number 2.
        point(db, 5, 2, 0, 1, "Lobby floor");
        point(db, 6, 1, 40, 0, "Other bill");
        // Pairs with the openDatabase call above.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes one InspectionPoint row with the given bill, show number, equipment and point type;
     * the result of insert is ignored.
     */
    private static void point(SQLiteDatabase db, int billID, int showNo, int equipID, int type, String name) {
        ContentValues v = new ContentValues();
        v.put("BillID", billID);
        v.put("PointShowNo", showNo);
        v.put("EQID", equipID);
        v.put("PointTY", type);
        v.put("Name", name);
        db.insert("InspectionPoint", null, v);
    }

    @Test
    public void equipmentPointTakesItsEquipmentsItems() {
        // Bill 5, equipment 40, show 1 yields the two pump points in insertion order; the
        // equipment-41 row and the bill-6 row are left out.
        List<PointItemViewModel> items = new InspectionFactory(context).GetItems(InspectionTypeEnum.EQUIP)
                .GetItems(5, 40, 1, false);
        assertEquals(2, items.size());
        assertEquals("Pump pressure", items.get(0).getName());
        assertEquals("Pump noise", items.get(1).getName());
    }

    @Test
    public void areaPointTakesTheAreaItemsOfItsShowNumber() {
        List<PointItemViewModel> items = new InspectionFactory(context).GetItems(InspectionTypeEnum.AREA)
                .GetItems(5, 0, 2, false);
        assertEquals(1, items.size());
        assertEquals("Lobby floor", items.get(0).getName());
        // Show number 1 of bill 5 holds no area point, so the same query with show 1 yields
        // nothing.
        assertEquals(0, new InspectionFactory(context).GetItems(InspectionTypeEnum.AREA).GetItems(5, 0, 1, false).size());
    }

    @Test
    public void stopTaskTakesTheEquipmentAtAnyShowNumber() {
        // With the stop-task flag set, an AREA source asked for show number 9, which no row uses,
        // still returns the two equipment-40 points of bill 5.
        assertEquals(2, new InspectionFactory(context).GetItems(InspectionTypeEnum.AREA).GetItems(5, 40, 9, true).size());
    }
}
