package jeez.pms.bean;

public class ExamineInfos {
}
