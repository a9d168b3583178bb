package la.yuyu.model;

/** An album's creator: the same keys as a painting's owner. */
public class Creator extends Owner {
}
