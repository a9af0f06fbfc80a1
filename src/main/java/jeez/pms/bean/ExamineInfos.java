package jeez.pms.bean;

import java.util.List;

/** The base data of GETAMTITEMS, one list per kind ExamineDb reads: natures, contents, not-passed descriptions. */
public class ExamineInfos {
    private List<ExamineInfo> Natures;
    private List<ExamineInfo> Contents;
    private List<ExamineInfo> NopassDescs;
}
