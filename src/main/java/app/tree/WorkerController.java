/*
 * Builds one compact TreeReportWriter2 per context, then maps start, stop and dispose to its tree,
 * detailed-tree and full writes.
 */
package app.tree;

class WorkerController {

	private final TreeReportWriter2 worker;

	WorkerController (final ActionContext c) {
		worker = new TreeReportWriter2(c, ResourceHub.getDefaultCatalog());
		worker.setCompact();
	}

	void onStart () {
		worker.writeTrees();
	}

	void onStop () {
		worker.writeDetailedTrees();
	}

	void onDispose () {
		worker.writeAll();
	}


}
