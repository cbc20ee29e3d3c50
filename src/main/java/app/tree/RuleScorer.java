package app.tree;

import java.util.ArrayList;
import java.util.List;

public class RuleScorer {
    private final Project2 settings;
    private final Scope policy;
    private final AppServices context;
    private final Cell2 ruleBook;

    public RuleScorer(AppServices context) {
        this.context = context;
        this.settings= context.getProject();
        this.policy = context.getPolicy();
        this.ruleBook = context.getSourceSet();
    }

    public double score(Item item) {
        String npath = Node.getCurrentPath();
        StatsAccumulator accumulator = new StatsAccumulator(this.settings);

        for(Node node : this.ruleBook.getRootNodes()) {
            this.scoreRule(item, accumulator, node);
            if (npath != null) {
                break;
            }
        }

        return accumulator.getAverage();
    }

    private void scoreRule(Item item, StatsAccumulator accumulator, Node node) {
       String npath = Node.getCurrentPath();
        if (node.isExpandable()) {
            if (this.policy.getDefaultFunction().decide(node) != Decision.NO) {
               List<Node> ruleNodes = matchingRules(node, item);
               if (ruleNodes.isEmpty()) {
                  accumulator.accumulate(node.findMatch(this.context, item), CellValue.L5);
                  if (npath == null) {
                     return;
                  }
               }

               if (node.getDepth() == 0) {
                  for(Node rule : ruleNodes) {
                     this.scoreRule(item, accumulator, rule);
                     if (npath != null) {
                        return;
                     }

                     if (npath != null) {
                        break;
                     }
                  }

                  if (npath == null) {
                     return;
                  }
               }

               if (node.getDepth() == 2) {
                  Node nextNode = node.resolveTarget(this.policy, item, this.context);
                  this.scoreRule(item, accumulator, nextNode);
               }

            }
        }
    }

    private List<Node> matchingRules(Node node, Item item) {
       List<Node> results = new ArrayList();
      String npath = Node.getCurrentPath();
        ConfigNode source = node.getBody();
        if (source == null) {
           return results;
        } else {
           Rule ruleDef = RuleRegistry.findRule(this.ruleBook.getName(), null);
           if (ruleDef == null) {
              return results;
           } else {
               for(Node level : node.getChildren()) {
                  if (level.isExpandable() || npath != null) {
                     List conditions = ruleDef.getRules(level.getKey());
                     if (conditions != null && (!conditions.isEmpty() || npath != null) && (ruleDef.doRule(level, this.context, item) != NodeM.NO_RULE || npath != null)) {
                        results.add(level);
                        if (npath != null) {
                          break;
                        }
                     }
                  }
               }

               return results;
            }
         }
    }
}
