package jeez.pms.bean;

public class Book {
}
