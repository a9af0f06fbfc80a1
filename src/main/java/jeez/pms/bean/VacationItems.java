package jeez.pms.bean;

import java.util.List;

public class VacationItems {
    private List<VacationItem> VacationItems;
    private List<Accessory> Files;

    public List<VacationItem> getVacationItems() {
        return VacationItems;
    }

    public List<Accessory> getFiles() {
        return Files;
    }
}
