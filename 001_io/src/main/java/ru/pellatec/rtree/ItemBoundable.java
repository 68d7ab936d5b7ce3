package ru.pellatec.rtree;

/**
 * A leaf of an {@link STRtree}: an item with its envelope.
 */
public class ItemBoundable implements Boundable {

	private final Envelope bounds;
	private final Object item;

	public ItemBoundable(Envelope bounds, Object item) {
		this.bounds = bounds;
		this.item = item;
	}

	@Override
	public Envelope getBounds() {
		return bounds;
	}

	public Object getItem() {
		return item;
	}

}
