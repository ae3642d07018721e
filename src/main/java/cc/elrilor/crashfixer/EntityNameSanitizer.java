package cc.elrilor.crashfixer;

import cc.elrilor.crashfixer.config.CrashFixerConfig;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityNameSanitizer {
    private EntityNameSanitizer() {
    }

    /**
     * Reads the current config on every call, so changes to the limits apply to the next name
     * checked.
     */
    public static boolean shouldSimplify(Component name) {
        var config = CrashFixerConfig.get();
        // A limit of zero or less is raised to 1, so a bad config value can't reject every name.
        // For example, nameMaxNodes = 0 gives maxNodes = 1.
        final int maxChars = Math.max(1, config.nameMaxChars);
        final int maxNodes = Math.max(1, config.nameMaxNodes);
        final int maxDepth = Math.max(1, config.nameMaxDepth);
        final int maxStyleScore = Math.max(1, config.nameMaxStyleScore);
        final int maxObfuscatedChars = Math.max(1, config.nameMaxObfuscatedChars);
        final int maxComplexNodes = Math.max(1, config.nameMaxComplexNodes);
        return exceedsLimits(name, maxChars, maxNodes, maxDepth, maxStyleScore, maxObfuscatedChars, maxComplexNodes);
    }

    /**
     * The check behind shouldSimplify, shared with DisplayTextSanitizer, which passes its own
     * limits.
     */
    static boolean exceedsLimits(Component name, int maxChars, int maxNodes, int maxDepth, int maxStyleScore,
                                 int maxObfuscatedChars, int maxComplexNodes) {
        NameCost cost = analyze(name, maxDepth);
        // A name fails as soon as any one limit is passed. When tooDeep is set, the other counts
        // are partial because the walk stopped early.
        return cost.tooDeep
                || cost.nodeCount > maxNodes
                || cost.totalChars > maxChars
                || cost.styleScore > maxStyleScore
                || cost.obfuscatedChars > maxObfuscatedChars
                || cost.complexNodeCount > maxComplexNodes;
    }

    public static Component simplify(Entity entity) {
        Identifier typeId = EntityType.getKey(entity.getType());
        // Underscores in the type path become spaces, so "glow_squid" becomes "glow squid [name
        // hidden]". A null key gives "entity".
        String base = typeId == null ? "entity" : typeId.getPath().replace('_', ' ');
        return Component.literal(base + " [name hidden]");
    }

    /**
     * Walks the tree depth-first with an explicit stack, so a deeply nested name can't overflow
     * the call stack. It stops at the first node deeper than maxDepth.
     */
    private static NameCost analyze(Component root, int maxDepth) {
        NameCost cost = new NameCost();
        ArrayDeque<VisitNode> stack = new ArrayDeque<>();
        stack.push(new VisitNode(root, 0));
        while (!stack.isEmpty()) {
            // Both push and addLast feed the same deque, and removeLast takes the most recently
            // added node, so the deque acts as a LIFO stack.
            VisitNode node = stack.removeLast();
            // Returns at once so the rest of an oversized tree is never visited.
            if (node.depth > maxDepth) {
                cost.tooDeep = true;
                return cost;
            }
            Component current = node.component;
            cost.nodeCount++;
            int direct = estimateDirectChars(current);
            cost.totalChars += direct;
            cost.styleScore += estimateStyleScore(current.getStyle(), direct);
            if (current.getStyle().isObfuscated()) {
                cost.obfuscatedChars += Math.max(direct, 8);
            }
            if (!(current.getContents() instanceof PlainTextContents)) {
                cost.complexNodeCount++;
            }
            List<Component> siblings = current.getSiblings();
            // Siblings are added in reverse, so the first sibling is on top and is taken next;
            // this keeps the document order. Every sibling is one level deeper than its parent.
            for (int i = siblings.size() - 1; i >= 0; i--) {
                stack.addLast(new VisitNode(siblings.get(i), node.depth + 1));
            }
        }
        return cost;
    }

    /**
     * Counts only the text of this node, not its siblings. It uses the collapsed string when there
     * is one, then plain-text length, and otherwise a flat guess of 8 for any other kind of
     * contents.
     */
    public static int estimateDirectChars(Component component) {
        String collapsed = component.tryCollapseToString();
        if (collapsed != null) {
            return collapsed.length();
        }
        ComponentContents contents = component.getContents();
        if (contents instanceof PlainTextContents plainTextContents) {
            return plainTextContents.text().length();
        }
        return 8;
    }

    private static int estimateStyleScore(Style style, int direct) {
        if (style.isEmpty()) {
            return 0;
        }
        int score = 1;
        if (style.getColor() != null) {
            score++;
        }
        if (style.isBold()) {
            score++;
        }
        if (style.isItalic()) {
            score++;
        }
        if (style.isUnderlined()) {
            score++;
        }
        if (style.isStrikethrough()) {
            score++;
        }
        if (style.isObfuscated()) {
            score += 4 + Math.min(4, Math.max(1, direct / 16));
        }
        if (style.getClickEvent() != null) {
            score += 2;
        }
        if (style.getHoverEvent() != null) {
            score += 2;
        }
        if (style.getInsertion() != null) {
            score++;
        }
        // Any font whose id is not the default one adds a point.
        if (!style.getFont().toString().equals("minecraft:default")) {
            score++;
        }
        return score;
    }

    /**
     * A stack entry that pairs a component with its depth from the root, which is 0.
     */
    private static final class VisitNode {
        private final Component component;
        private final int depth;

        private VisitNode(Component component, int depth) {
            this.component = component;
            this.depth = depth;
        }
    }

    /**
     * The running totals of one walk, read by exceedsLimits.
     */
    private static final class NameCost {
        private int totalChars;
        private int nodeCount;
        private int styleScore;
        private int obfuscatedChars;
        private int complexNodeCount;
        private boolean tooDeep;
    }
}
