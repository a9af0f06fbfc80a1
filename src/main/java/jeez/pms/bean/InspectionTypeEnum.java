package jeez.pms.bean;

/** Kind of inspection point: a piece of equipment (point type 0) or an area. */
public enum InspectionTypeEnum {
    EQUIP, AREA
}
