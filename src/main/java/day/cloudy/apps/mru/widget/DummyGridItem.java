/*
 * A blank grid entry with no package, icon or label.
 */
package day.cloudy.apps.mru.widget;

public class DummyGridItem extends GridItem
{
    public DummyGridItem ()
    {
        super (null, null, null, 0, 0, null);
    }
}
