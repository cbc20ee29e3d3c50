/*
 * Wraps a tree report writer built with the default catalog and expand-all set, exposing its three
 * write passes as phases.
 */
package app.tree;

class ReportFacade {
  private final TreeReportWriter2 pipeline;

  ReportFacade(ActionContext context) {
    this.pipeline = new TreeReportWriter2(context, ResourceHub.getDefaultCatalog());
    this.pipeline.setExpandAll();
  }

  void runFirstPhase() {
    this.pipeline.writeTrees();
  }

  void runSecondPhase() {
    this.pipeline.writeDetailedTrees();
  }

  void runThirdPhase() {
    this.pipeline.writeAll();
  }
}
