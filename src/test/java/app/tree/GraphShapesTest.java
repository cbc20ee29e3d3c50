package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GraphShapesTest {
	// LayoutNode2 draws a module as a labelled box; the graph panel hit-tests its boxes in zoomed coordinates.
	@Test
	void aBoxIsHitWhereItIsShownAtTheZoom() {
		Checks canvas = new Checks(100, 100);
		Object module = new Object();
		canvas.drawNode(50, 50, 20, 10, "m", Color.BLACK, Color.RED, module);
		canvas.zoom = 2.0;
		LabeledBox box = canvas.boxes.get(module);
		assertTrue(box.contains(100, 100));
		assertFalse(box.contains(50, 50));
	}

	// The panel paints the boxes and lines that the views drew, scaled by the zoom, and takes their size.
	@Test
	void drawnShapesArePaintedAtTheZoom() {
		Checks canvas = new Checks(10, 10);
		canvas.drawNode(20, 20, 20, 20, "", null, Color.RED, "a");
		canvas.drawLine(0, 60, 60, 60, Color.BLUE);
		canvas.zoom = 2.0;
		canvas.refreshView();
		assertEquals(122, canvas.getPreferredSize().width);
		canvas.setSize(canvas.getPreferredSize());
		BufferedImage image = new BufferedImage(130, 130, BufferedImage.TYPE_INT_RGB);
		canvas.paint(image.getGraphics());
		assertEquals(Color.RED.getRGB(), image.getRGB(40, 40));
		assertEquals(Color.WHITE.getRGB(), image.getRGB(10, 70));
	}

	// The chart's graph splits a member out of a group that reaches itself; links to the member then lead to its own
	// node, so the group's other member, whose link is no part of a cycle, stays in the group.
	@Test
	void aMemberSplitOutOfACycleIsReachedAtItsOwnNode() {
		Workspace project = new Workspace();
		project.setSuspended(true);
		ModuleNode first = ModuleNode.createEmpty(project), second = ModuleNode.createEmpty(project);
		ModuleNode a = ModuleNode.create(project), b = ModuleNode.create(project), c = ModuleNode.create(project);
		first.getChildren().addAll(List.of(a, b));
		second.getChildren().add(c);
		a.setLinkTo(c, new VariantWeights(a, c, null));
		c.setLinkTo(a, new VariantWeights(c, a, null));
		b.setLinkTo(c, new VariantWeights(b, c, null));
		Node3 group = new Node3(first);
		CycleRemover graph = new CycleRemover(new ArrayList<>(List.of(group, new Node3(second))));
		assertEquals(List.of(b), group.getMembers());
		assertSame(a, graph.nodeFor(a).getItem());
	}
}
