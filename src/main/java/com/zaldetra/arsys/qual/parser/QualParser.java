/*
 * Turns a stream of qualification tokens into a CommonTree AST by recursive descent, with one
 * method per precedence level. parse calls logicalOr, which descends through logicalAnd, not,
 * equality, relational, additive, multiplicative and unary down to primary and value; primary
 * re-enters logicalOr for a parenthesized group. Each binary level first parses one operand from
 * the level below. Then, while the lookahead is one of its operator tokens, it makes that operator
 * the root over what it has built so far and adds the next operand, which gives left-associative
 * two-child nodes. All methods share the input stream, the follow stack and the treeAdaptor field,
 * and each returns a result object whose tree covers the tokens it consumed. mismatch and
 * recoverFromMismatchedSet are overridden to throw rather than repair, and every rule rethrows
 * RecognitionException unchanged, so syntax errors reach the caller of parse.
 */
package com.zaldetra.arsys.qual.parser;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.IntStream;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.RewriteRuleSubtreeStream;
import org.antlr.runtime.tree.RewriteRuleTokenStream;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * Syntax analyzer in charge of converting a stream of tokens into
 * an AST (abstract syntax tree) of the ARQual grammar. The parser
 * builds its AST and checks syntax to make sure it conforms to 
 * the ARQual grammar described in ARQual.g file.
 */
public class QualParser extends Parser 
{
    /**
     * Display names indexed by token type, so each entry's position must equal the constant of the
     * same name below: NEGATE is 4 and sits at index 4, and DBL_QUOT is 31 and sits at index 31.
     * The first four slots are ANTLR's reserved types. Entries 35 and 36 are the literal
     * 'EXTERNAL' and 'external' tokens, which have no named constant and appear as bare numbers in
     * unary.
     */
    public static final String[] TOKEN_NAMES = 
    {
        "<invalid>", 
        "<EOR>", 
        "<DOWN>", 
        "<UP>", 
        "NEGATE", 
        "AR_FROM_FIELD", 
        "OR", 
        "AND", 
        "NOT", 
        "EQUALS", 
        "NOTEQUALS", 
        "LT", 
        "LTEQ", 
        "GT", 
        "GTEQ", 
        "LIKE", 
        "PLUS", 
        "MINUS", 
        "MULT", 
        "DIV", 
        "MOD", 
        "LPAREN", 
        "RPAREN", 
        "AR_FIELD", 
        "AR_VALUE", 
        "AR_CURRENT_FIELD", 
        "AR_DATA_TYPE_INTEGER", 
        "AR_DATA_TYPE_FLOAT", 
        "AR_KEYWORD_NULL", 
        "EXTERNAL", 
        "SINGLE_QUOT", 
        "DBL_QUOT", 
        "DIGIT", 
        "CHAR", 
        "WS", 
        "'EXTERNAL'", 
        "'external'"
    };
    /**
     * Token type codes the input stream must use. Several rules test contiguous ranges of them
     * (EQUALS..NOTEQUALS, LT..LIKE, PLUS..MINUS, MULT..MOD, OR..AND, AR_FIELD..AR_KEYWORD_NULL),
     * so renumbering any of these changes which tokens count as operators or operands unless those
     * range checks change with it.
     */
    public static final int    DBL_QUOT = 31;
    public static final int    AR_CURRENT_FIELD = 25;
    public static final int    MINUS = 17;
    public static final int    NOTEQUALS = 10;
    public static final int    EXTERNAL = 29;
    public static final int    WS = 34;
    public static final int    CHAR = 33;
    public static final int    LT = 11;
    public static final int    GT = 13;
    public static final int    LIKE = 15;
    public static final int    AR_FROM_FIELD = 5;
    public static final int    MOD = 20;
    public static final int    AR_FIELD = 23;
    public static final int    AR_VALUE = 24;
    public static final int    PLUS = 16;
    public static final int    AR_DATA_TYPE_INTEGER = 26;
    public static final int    AR_DATA_TYPE_FLOAT = 27;
    public static final int    AR_KEYWORD_NULL = 28;
    public static final int    GTEQ = 14;
    /**
     * No rule here matches NEGATE or AR_FROM_FIELD from the input; unary creates nodes of these
     * two types as parents for a unary minus and for the EXTERNAL prefix.
     */
    public static final int    NEGATE = 4;
    public static final int    OR = 6;
    public static final int    AND = 7;
    public static final int    NOT = 8;
    public static final int    EQUALS = 9;
    public static final int    LTEQ = 12;
    public static final int    MULT = 18;
    public static final int    DIV = 19;
    public static final int    LPAREN = 21;
    public static final int    RPAREN = 22;
    public static final int    SINGLE_QUOT = 30;
    public static final int    DIGIT = 32;
    /**
     * The type the stream reports once its tokens are used up; parse matches it after the
     * expression, so that leftover tokens meet that match instead of being skipped.
     */
    public static final int    EOF = -1;
    /**
     * Builds every node and subtree. Each rule casts the adaptor's results to CommonTree, so an
     * adaptor passed to setTreeAdaptor has to produce CommonTree nodes, or the rules fail with
     * ClassCastException.
     */
    protected TreeAdaptor      treeAdaptor = new CommonTreeAdaptor();
    /**
     * Each FOLLOW set is pushed before a sub-rule call or passed to match, and it stands for the
     * token types that may follow that element in that rule. The base Parser consults these sets
     * when it handles errors; no rule here inspects them directly.
     */
    public static final BitSet FOLLOW_logicalOr_in_parse = new BitSet( 
        new long[] 
        { 
            0x0000000000000000L 
        } 
    );
    public static final BitSet FOLLOW_EOF_in_parse = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_logicalAnd_in_logicalOr = new BitSet( 
        new long[] 
        { 
            0x0000000000000042L 
        } 
    );
    public static final BitSet FOLLOW_OR_in_logicalOr = new BitSet( 
        new long[] 
        { 
            0x000000181FA20100L 
        } 
    );
    public static final BitSet FOLLOW_logicalAnd_in_logicalOr_rest = new BitSet( 
        new long[] 
        { 
            0x0000000000000042L 
        } 
    );
    public static final BitSet FOLLOW_not_in_logicalAnd = new BitSet( 
        new long[] 
        { 
            0x0000000000000082L 
        } 
    );
    public static final BitSet FOLLOW_AND_in_logicalAnd = new BitSet( 
        new long[] 
        { 
            0x000000181FA20100L 
        } 
    );
    public static final BitSet FOLLOW_not_in_logicalAnd_rest = new BitSet( 
        new long[] 
        { 
            0x0000000000000082L 
        } 
    );
    public static final BitSet FOLLOW_NOT_in_not = new BitSet( 
        new long[] 
        { 
            0x000000181FA20000L 
        } 
    );
    public static final BitSet FOLLOW_equality_in_not = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_relational_in_equality = new BitSet( 
        new long[] 
        { 
            0x0000000000000602L 
        } 
    );
    public static final BitSet FOLLOW_op_in_equality = new BitSet( 
        new long[] 
        { 
            0x000000181FA20000L 
        } 
    );
    public static final BitSet FOLLOW_relational_in_equality_rest = new BitSet( 
        new long[] 
        { 
            0x0000000000000602L 
        } 
    );
    public static final BitSet FOLLOW_additive_in_relational = new BitSet( 
        new long[] 
        { 
            0x000000000000F802L 
        } 
    );
    public static final BitSet FOLLOW_op_in_relational = new BitSet( 
        new long[] 
        { 
            0x000000181FA20000L 
        } 
    );
    public static final BitSet FOLLOW_additive_in_relational_rest = new BitSet( 
        new long[] 
        { 
            0x000000000000F802L 
        } 
    );
    public static final BitSet FOLLOW_multiplicative_in_additive = new BitSet( 
        new long[] 
        { 
            0x0000000000030002L 
        } 
    );
    public static final BitSet FOLLOW_op_in_additive = new BitSet( 
        new long[] 
        { 
            0x000000181FA20000L 
        } 
    );
    public static final BitSet FOLLOW_multiplicative_in_additive_rest = new BitSet( 
        new long[] 
        { 
            0x0000000000030002L 
        } 
    );
    public static final BitSet FOLLOW_unary_in_multiplicative = new BitSet( 
        new long[] 
        { 
            0x00000000001C0002L 
        } 
    );
    public static final BitSet FOLLOW_op_in_multiplicative = new BitSet( 
        new long[] 
        { 
            0x000000181FA20000L 
        } 
    );
    public static final BitSet FOLLOW_unary_in_multiplicative_rest = new BitSet( 
        new long[] 
        { 
            0x00000000001C0002L 
        } 
    );
    public static final BitSet FOLLOW_primary_in_unary = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_MINUS_in_unary = new BitSet( 
        new long[] 
        { 
            0x000000001FA00000L 
        } 
    );
    public static final BitSet FOLLOW_primary_in_unary_negate = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_EXTERNAL_in_unary = new BitSet( 
        new long[] 
        { 
            0x000000001FA00000L 
        } 
    );
    public static final BitSet FOLLOW_external_in_unary = new BitSet( 
        new long[] 
        { 
            0x000000001FA00000L 
        } 
    );
    public static final BitSet FOLLOW_primary_in_unary_external = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_LPAREN_in_primary = new BitSet( 
        new long[] 
        { 
            0x000000181FA20100L 
        } 
    );
    public static final BitSet FOLLOW_logicalOr_in_primary = new BitSet( 
        new long[] 
        { 
            0x0000000000400000L 
        } 
    );
    public static final BitSet FOLLOW_RPAREN_in_primary = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_value_in_primary = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_op_in_logicalOperator = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_AR_FIELD_in_value = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_AR_VALUE_in_value = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_AR_CURRENT_FIELD_in_value = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_AR_DATA_TYPE_INTEGER_in_value = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_AR_DATA_TYPE_FLOAT_in_value = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    public static final BitSet FOLLOW_AR_KEYWORD_NULL_in_value = new BitSet( 
        new long[] 
        { 
            0x0000000000000002L 
        } 
    );
    /**
     * Return type of primary. Like each Result class below, it carries the start and stop tokens
     * inherited from ParserRuleReturnScope plus the subtree its rule built, which getTree exposes
     * so the enclosing rule can attach it with addChild.
     */
    public static class PrimaryResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class UnaryResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class MultiplicativeResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class AdditiveResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class RelationalResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class EqualityResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    /**
     * Returned by parse to the caller. Its tree is the logicalOr subtree itself, because the nil
     * wrapper with one child is unwrapped by rulePostProcessing.
     */
    public static class ParseResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class LogicalOrResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class NotResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class LogicalAndResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    public static class ValueResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }
    /**
     * Result of logicalOperator, holding a lone OR or AND node with no children.
     */
    public static class LogicalOpResult extends ParserRuleReturnScope 
    {
        CommonTree tree;

        @Override
        public Object getTree() 
        {
            return tree;
        }
    }

    /**
     * The stream becomes the base class's input field, which every rule reads through LA and LT
     * and advances through match and consume.
     */
    public QualParser( TokenStream input ) 
    {
        super( input );
    }
    
    /**
     * Takes effect for rule calls made after it, since each rule reads the field whenever it
     * creates or links nodes.
     */
    public void setTreeAdaptor(TreeAdaptor adaptor)
    {
        this.treeAdaptor = adaptor;
    }

    public TreeAdaptor getTreeAdaptor()
    {
        return treeAdaptor;
    }

    /**
     * The base parser uses this array to turn token types into names when it builds error
     * messages.
     */
    @Override
    public String[] getTokenNames() 
    {
        return TOKEN_NAMES;
    }

    /**
     * A plain path string reported to the base class; no rule here reads it.
     */
    @Override
    public String getGrammarFileName() 
    {
        return "src/java/com/zaldetra/arsys/qual/antlr/ARQual.g";
    }

    /**
     * Drops the first and last characters. For example, an 8-character text 'Status' gives
     * substring(1, 7), which is Status without its surrounding marks. Text shorter than two
     * characters makes substring throw StringIndexOutOfBoundsException, and null text throws
     * NullPointerException. value calls this only for AR_FIELD and AR_VALUE tokens.
     */
    private String unquote(String string) 
    {
        return string.substring( 1, string.length() - 1 );
    }

    /**
     * Throws a MismatchedTokenException for the expected type at the current position instead of
     * attempting any repair; the follow set argument is ignored.
     */
    @Override
    protected void mismatch( IntStream input, int ttype, BitSet follow ) 
        throws RecognitionException 
    {
        throw new MismatchedTokenException( ttype, input );
    }

    /**
     * Rethrows the given exception unchanged, so the set-matching branches in equality,
     * relational, additive, multiplicative and logicalOperator end with that exception and never
     * skip or insert tokens.
     */
    @Override
    public void recoverFromMismatchedSet( IntStream input,
        RecognitionException e, BitSet follow ) throws RecognitionException 
    {
        throw e;
    }

    /**
     * Entry point. It builds the whole expression with logicalOr and then matches EOF, which ties
     * the result to the entire token stream rather than to its longest valid prefix.
     */
    public final ParseResult parse() throws RecognitionException 
    {
        ParseResult retval = new ParseResult();
        // start is the first token of this rule's span. stop, set after parsing, is the last token
        // consumed, LT(-1). setTokenBoundaries copies both onto the tree, and every rule below
        // repeats this pattern.
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        LogicalOrResult logicalOrResult = null;

        try 
        {
            // A nil node is a placeholder list root. rulePostProcessing later replaces it with its
            // only child, so the returned tree is the logicalOr subtree and not a wrapper.
            root_0 = (CommonTree) treeAdaptor.nil();

            // Each pushFollow before a rule call pairs with the _fsp-- right after it, keeping the
            // follow stack the same depth on return. Dropping either one shifts that depth for
            // every later call.
            pushFollow( FOLLOW_logicalOr_in_parse );
            logicalOrResult = logicalOr();
            _fsp--;

            treeAdaptor.addChild( root_0, logicalOrResult.getTree() );
            match( input, EOF, FOLLOW_EOF_in_parse );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            // Rethrown unchanged so the caller sees the first syntax error; nothing in the rules
            // reports or recovers, and the same holds for every catch block below.
            throw re;
        } 
        return retval;
    }

    /**
     * Lowest precedence level. It parses one logicalAnd, then, for each following OR token, makes
     * a new OR node the root of everything built so far and adds the next logicalAnd as its second
     * child. For A OR B OR C the loop yields OR(OR(A B) C), so OR groups to the left and each OR
     * node has exactly two children.
     */
    public final LogicalOrResult logicalOr() throws RecognitionException 
    {
        LogicalOrResult retval = new LogicalOrResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token OR3 = null;
        LogicalAndResult logicalAndResult2 = null;

        LogicalAndResult logicalAndResult4 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            pushFollow( FOLLOW_logicalAnd_in_logicalOr );
            logicalAndResult2 = logicalAnd();
            _fsp--;

            treeAdaptor.addChild( root_0, logicalAndResult2.getTree() );

            loop1: do
            {
                // One token of lookahead decides the loop. OR continues it; any other token ends
                // it and is left for the caller, such as RPAREN inside primary or EOF in parse.
                int alt1 = 2;
                int LA1_0 = input.LA( 1 );

                if ( LA1_0 == OR )
                {
                    alt1 = 1;
                }

                switch ( alt1 )
                {
                    case 1 :
                    {
                        OR3 = input.LT( 1 );
                        match( input, OR, FOLLOW_OR_in_logicalOr );
                        // becomeRoot, given a nil list holding only the left operand, makes the OR
                        // node that operand's parent. The first OR therefore gets the operand as
                        // its first child, not a nil wrapper, and later ORs take the previous OR
                        // subtree as their first child.
                        CommonTree tmp = (CommonTree) treeAdaptor.create( OR3 );
                        root_0 = (CommonTree) treeAdaptor.becomeRoot( tmp, root_0 );

                        pushFollow( FOLLOW_logicalAnd_in_logicalOr_rest );
                        logicalAndResult4 = logicalAnd();
                        _fsp--;

                        treeAdaptor.addChild( root_0, logicalAndResult4.getTree() );
                        break;
                    }

                    default :
                        break loop1;
                }
            } while ( true );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Same loop shape as logicalOr, with AND over not. Because logicalOr calls it for each
     * operand, AND binds tighter than OR: A OR B AND C becomes OR(A AND(B C)).
     */
    public final LogicalAndResult logicalAnd() throws RecognitionException 
    {
        LogicalAndResult retval = new LogicalAndResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token AND6 = null;
        NotResult notResult5 = null;

        NotResult notResult7 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            pushFollow( FOLLOW_not_in_logicalAnd );
            notResult5 = not();
            _fsp--;

            treeAdaptor.addChild( root_0, notResult5.getTree() );

            // For AR_FIELD EQUALS AR_VALUE AND AR_FIELD GT AR_DATA_TYPE_INTEGER this loop produces
            // AND(EQUALS(AR_FIELD AR_VALUE) GT(AR_FIELD AR_DATA_TYPE_INTEGER)).
            loop2: do
            {
                int alt2 = 2;
                int LA2_0 = input.LA( 1 );

                if ( LA2_0 == AND )
                {
                    alt2 = 1;
                }

                switch ( alt2 )
                {
                    case 1 :
                    {
                        AND6 = input.LT( 1 );
                        match( input, AND, FOLLOW_AND_in_logicalAnd );
                        CommonTree tmp = (CommonTree) treeAdaptor.create( AND6 );
                        root_0 = (CommonTree) treeAdaptor.becomeRoot( tmp, root_0 );

                        pushFollow( FOLLOW_not_in_logicalAnd_rest );
                        notResult7 = not();
                        _fsp--;

                        treeAdaptor.addChild( root_0, notResult7.getTree() );
                        break;
                    }

                    default :
                        break loop2;
                }
            } while ( true );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Accepts at most one leading NOT, which becomes the root over a single equality subtree. A
     * second NOT straight after the first cannot start an equality and ends in the
     * NoViableAltException in unary, so double negation has to be written NOT (NOT x).
     */
    public final NotResult not() throws RecognitionException 
    {
        NotResult retval = new NotResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token NOT8 = null;
        EqualityResult equalityResult9 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            // With no NOT in front, root_0 stays a nil list holding only the equality subtree,
            // which rulePostProcessing unwraps, so this level adds no node.
            int alt3 = 2;
            int LA3_0 = input.LA( 1 );

            if ( LA3_0 == NOT )
            {
                alt3 = 1;
            }

            switch ( alt3 )
            {
                case 1 :
                {
                    NOT8 = input.LT( 1 );
                    match( input, NOT, FOLLOW_NOT_in_not );
                    CommonTree tmp = (CommonTree) treeAdaptor.create( NOT8 );
                    root_0 = (CommonTree) treeAdaptor.becomeRoot( tmp, root_0 );
                    break;
                }

            }

            pushFollow( FOLLOW_equality_in_not );
            equalityResult9 = equality();
            _fsp--;

            treeAdaptor.addChild( root_0, equalityResult9.getTree() );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Joins relational operands with EQUALS or NOTEQUALS, left to right. The range test works
     * because these two constants are 9 and 10, so any type between them is one of the two. Chains
     * are accepted: A EQUALS B NOTEQUALS C gives NOTEQUALS(EQUALS(A B) C).
     */
    public final EqualityResult equality() throws RecognitionException 
    {
        EqualityResult retval = new EqualityResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token set11 = null;
        RelationalResult relationalResult10 = null;

        RelationalResult relationalResult12 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            pushFollow( FOLLOW_relational_in_equality );
            relationalResult10 = relational();
            _fsp--;

            treeAdaptor.addChild( root_0, relationalResult10.getTree() );

            loop4: do
            {
                int alt4 = 2;
                int LA4_0 = input.LA( 1 );

                if ( LA4_0 >= EQUALS && LA4_0 <= NOTEQUALS )
                {
                    alt4 = 1;
                }

                switch ( alt4 )
                {
                    case 1 :
                    {
                        // The operator is consumed directly rather than through match because
                        // either of two types is acceptable. Its node then becomes the new root in
                        // the same way as OR does in logicalOr, and errorRecovery is cleared once
                        // the set has matched.
                        set11 = input.LT( 1 );

                        if ( ( input.LA( 1 ) >= EQUALS )
                            && ( input.LA( 1 ) <= NOTEQUALS ) )
                        {
                            input.consume();
                            Object tmp = treeAdaptor.create( set11 );
                            root_0 = (CommonTree) treeAdaptor.becomeRoot( tmp, root_0 );
                            errorRecovery = false;
                        } 
                        else 
                        {
                            MismatchedSetException mse = new MismatchedSetException( 
                                null, input );
                            // recoverFromMismatchedSet rethrows mse, so the follow set passed here
                            // is never used for repair.
                            recoverFromMismatchedSet( input, mse, 
                                FOLLOW_op_in_equality );
                            throw mse;
                        }

                        pushFollow( FOLLOW_relational_in_equality_rest );
                        relationalResult12 = relational();
                        _fsp--;

                        treeAdaptor.addChild( root_0, 
                            relationalResult12.getTree() );
                        break;
                    }

                    default :
                        break loop4;
                }
            } while ( true );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Joins additive operands with LT, LTEQ, GT, GTEQ or LIKE, types 11 through 15 checked as one
     * range. A PLUS B GT C therefore parses as GT(PLUS(A B) C), and these results are in turn the
     * operands of equality.
     */
    public final RelationalResult relational() throws RecognitionException 
    {
        RelationalResult retval = new RelationalResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token set14 = null;
        AdditiveResult additiveResult13 = null;

        AdditiveResult additiveResult15 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            pushFollow( FOLLOW_additive_in_relational );
            additiveResult13 = additive();
            _fsp--;

            treeAdaptor.addChild( root_0, additiveResult13.getTree() );

            loop5: do
            {
                int alt5 = 2;
                int LA5_0 = input.LA( 1 );

                if ( LA5_0 >= LT && LA5_0 <= LIKE )
                {
                    alt5 = 1;
                }

                switch ( alt5 )
                {
                    case 1 :
                    {
                        set14 = input.LT( 1 );

                        if ( ( input.LA( 1 ) >= LT )
                            && ( input.LA( 1 ) <= LIKE ) )
                        {
                            input.consume();
                            Object tmp = treeAdaptor.create( set14 );
                            root_0 = (CommonTree) treeAdaptor.becomeRoot( tmp, root_0 );
                            errorRecovery = false;
                        } 
                        else 
                        {
                            MismatchedSetException mse = new MismatchedSetException( 
                                null, input );
                            recoverFromMismatchedSet( input, mse, 
                                FOLLOW_op_in_relational );
                            throw mse;
                        }

                        pushFollow( FOLLOW_additive_in_relational_rest );
                        additiveResult15 = additive();
                        _fsp--;

                        treeAdaptor.addChild( root_0, additiveResult15.getTree() );
                        break;
                    }

                    default :
                        break loop5;
                }
            } while ( true );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Joins multiplicative operands with PLUS or MINUS (16 and 17), left to right; for example, A
     * MINUS B PLUS C becomes PLUS(MINUS(A B) C). A MINUS seen here is binary because it follows a
     * complete operand; a MINUS where an operand is expected is handled by unary instead.
     */
    public final AdditiveResult additive() throws RecognitionException 
    {
        AdditiveResult retval = new AdditiveResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token set17 = null;
        MultiplicativeResult multiplicativeResult16 = null;

        MultiplicativeResult multiplicativeResult18 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            pushFollow( FOLLOW_multiplicative_in_additive );
            multiplicativeResult16 = multiplicative();
            _fsp--;

            treeAdaptor.addChild( root_0, multiplicativeResult16.getTree() );

            loop6: do
            {
                int alt6 = 2;
                int LA6_0 = input.LA( 1 );

                if ( LA6_0 >= PLUS && LA6_0 <= MINUS )
                {
                    alt6 = 1;
                }

                switch ( alt6 )
                {
                    case 1 :
                    {
                        set17 = input.LT( 1 );

                        if ( ( input.LA( 1 ) >= PLUS )
                            && ( input.LA( 1 ) <= MINUS ) )
                        {
                            input.consume();
                            Object tmp = treeAdaptor.create( set17 );
                            root_0 = (CommonTree) treeAdaptor.becomeRoot( tmp, root_0 );
                            errorRecovery = false;
                        } 
                        else 
                        {
                            MismatchedSetException mse = new MismatchedSetException( 
                                null, input );
                            recoverFromMismatchedSet( input, mse, 
                                FOLLOW_op_in_additive );
                            throw mse;
                        }

                        pushFollow( FOLLOW_multiplicative_in_additive_rest );
                        multiplicativeResult18 = multiplicative();
                        _fsp--;

                        treeAdaptor.addChild( root_0, 
                            multiplicativeResult18.getTree() );
                        break;
                    }

                    default :
                        break loop6;
                }
            } while ( true );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * MULT, DIV and MOD (18 to 20) bind tighter than PLUS and MINUS, because additive asks this
     * method for each of its operands: A PLUS B MULT C gives PLUS(A MULT(B C)).
     */
    public final MultiplicativeResult multiplicative() 
        throws RecognitionException 
    {
        MultiplicativeResult retval = new MultiplicativeResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token set20 = null;
        UnaryResult unaryResult19 = null;

        UnaryResult unaryResult21 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            pushFollow( FOLLOW_unary_in_multiplicative );
            unaryResult19 = unary();
            _fsp--;

            treeAdaptor.addChild( root_0, unaryResult19.getTree() );

            loop7: do
            {
                int alt7 = 2;
                int LA7_0 = input.LA( 1 );

                if ( LA7_0 >= MULT && LA7_0 <= MOD )
                {
                    alt7 = 1;
                }

                switch ( alt7 )
                {
                    case 1 :
                    {
                        set20 = input.LT( 1 );

                        if ( ( input.LA( 1 ) >= MULT )
                            && ( input.LA( 1 ) <= MOD ) )
                        {
                            input.consume();
                            Object tmp = treeAdaptor.create( set20 );
                            root_0 = (CommonTree) treeAdaptor.becomeRoot( tmp, root_0 );
                            errorRecovery = false;
                        } 
                        else 
                        {
                            MismatchedSetException mse = new MismatchedSetException( 
                                null, input );
                            recoverFromMismatchedSet( input, mse, 
                                FOLLOW_op_in_multiplicative );
                            throw mse;
                        }

                        pushFollow( FOLLOW_unary_in_multiplicative_rest );
                        unaryResult21 = unary();
                        _fsp--;

                        treeAdaptor.addChild( root_0, unaryResult21.getTree() );
                        break;
                    }

                    default :
                        break loop7;
                }
            } while ( true );

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Chooses among three forms by the first token: a plain primary, MINUS followed by a primary,
     * or literal token 35 or 36 ('EXTERNAL' or 'external' in TOKEN_NAMES) followed by a primary.
     * The prefixed forms are rewritten so that the prefix token is dropped and a new NEGATE or
     * AR_FROM_FIELD node becomes the parent of the primary's tree. Only one prefix is allowed
     * because the operand is parsed with primary, not unary: MINUS MINUS x has no viable
     * alternative unless written MINUS (MINUS x).
     */
    public final UnaryResult unary() throws RecognitionException 
    {
        UnaryResult retval = new UnaryResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token MINUS23 = null;
        Token set24 = null;
        PrimaryResult primaryResult22 = null;

        PrimaryResult primaryResult25 = null;

        PrimaryResult primaryResult26 = null;

        RewriteRuleTokenStream stream_MINUS = new RewriteRuleTokenStream( 
            treeAdaptor, "token MINUS" );
        RewriteRuleTokenStream stream_EXTERNAL = new RewriteRuleTokenStream( 
            treeAdaptor, "token 35" );
        RewriteRuleTokenStream stream_external = new RewriteRuleTokenStream( 
            treeAdaptor, "token 36" );
        // Holds the primary subtree between parsing it and attaching it, through next, under the
        // new NEGATE or AR_FROM_FIELD node.
        RewriteRuleSubtreeStream stream_primaryExpression = new RewriteRuleSubtreeStream( 
            treeAdaptor, "rule primaryExpression" );
        try 
        {
            int alt8 = 3;
            // The first case group is the set of tokens that can begin a primary: LPAREN plus the
            // six value tokens. Any other token, including NOT, OR or a binary operator, ends in
            // NoViableAltException, whose text quotes the rule for the error message.
            switch ( input.LA( 1 ) )
            {
                case AR_FIELD :
                case LPAREN :
                case AR_VALUE :
                case AR_CURRENT_FIELD :
                case AR_DATA_TYPE_INTEGER :
                case AR_DATA_TYPE_FLOAT :
                case AR_KEYWORD_NULL :
                {
                    alt8 = 1;
                }
                    break;
                case MINUS :
                {
                    alt8 = 2;
                }
                    break;
                case 35 :
                case 36 :
                {
                    alt8 = 3;
                }
                    break;
                default :
                    throw new NoViableAltException( 
                        "170:1: unaryExpression : ( primaryExpression | MINUS primaryExpression -> ^( NEGATE primaryExpression ) | ( 'EXTERNAL' | 'external' ) primaryExpression -> ^( AR_FROM_FIELD primaryExpression ) );", 
                        9, 0, input );
            }

            switch ( alt8 )
            {
                case 1 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    pushFollow( FOLLOW_primary_in_unary );
                    primaryResult22 = primary();
                    _fsp--;

                    treeAdaptor.addChild( root_0, primaryResult22.getTree() );
                    retval.stop = input.LT( -1 );
                    // A bare primary passes straight through; its nil wrapper with one child is
                    // removed, so this form adds no node of its own.
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
                case 2 :
                {
                    // MINUS is matched but not kept, and the NEGATE node created below stands in
                    // for it. MINUS AR_DATA_TYPE_INTEGER becomes NEGATE(AR_DATA_TYPE_INTEGER),
                    // whereas a binary MINUS in additive keeps the MINUS token as its node.
                    MINUS23 = input.LT( 1 );
                    match( input, MINUS, FOLLOW_MINUS_in_unary );
                    stream_MINUS.add( MINUS23 );
                    pushFollow( FOLLOW_primary_in_unary_negate );
                    primaryResult25 = primary();
                    _fsp--;

                    stream_primaryExpression.add( primaryResult25.getTree() );
                    root_0 = (CommonTree) treeAdaptor.nil();

                    // rewrite: ^( NEGATE primaryExpression )
                    CommonTree root_1 = (CommonTree) treeAdaptor.nil();
                    // root_1 starts as nil, and becomeRoot replaces it with the new NEGATE node.
                    // That node then gets the primary tree as its only child before it is added to
                    // root_0.
                    root_1 = (CommonTree) treeAdaptor.becomeRoot( 
                        treeAdaptor.create( NEGATE, "NEGATE" ), 
                        root_1 );
                    treeAdaptor.addChild( root_1, 
                        stream_primaryExpression.next() );
                    treeAdaptor.addChild( root_0, root_1 );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                }
                    break;
                case 3 :
                {
                    // A second one-token decision picks which of the two literal tokens to match.
                    // Both lead to the same AR_FROM_FIELD rewrite, so the keyword's spelling does
                    // not reach the tree.
                    int alt6 = 2;
                    int LA6_0 = input.LA( 1 );

                    if ( LA6_0 == 35 )
                    {
                        alt6 = 1;
                    } 
                    else if ( LA6_0 == 36 )
                    {
                        alt6 = 2;
                    } 

                    else 
                    {
                        throw new NoViableAltException( 
                            "173:8: ( 'EXTERNAL' | 'external' )", 8, 0, input 
                            );
                    }
                    switch ( alt6 )
                    {
                        case 1 :
                        {
                            set24 = input.LT( 1 );
                            match( input, 35, FOLLOW_EXTERNAL_in_unary );
                            stream_EXTERNAL.add( set24 );
                        }
                            break;
                        case 2 :
                        {
                            set24 = input.LT( 1 );
                            match( input, 36, FOLLOW_external_in_unary );
                            stream_external.add( set24 );
                        }
                            break;

                    }
                    pushFollow( FOLLOW_primary_in_unary_external );
                    primaryResult26 = primary();
                    _fsp--;

                    stream_primaryExpression.add( primaryResult26.getTree() );
                    root_0 = (CommonTree) treeAdaptor.nil();

                    // rewrite: ^( AR_FROM_FIELD primaryExpression )
                    CommonTree root_1 = (CommonTree) treeAdaptor.nil();
                    // The result is AR_FROM_FIELD with the primary as its single child; for
                    // example, 'external' followed by AR_FIELD gives AR_FROM_FIELD(AR_FIELD), with
                    // the field text already unquoted by value.
                    root_1 = (CommonTree) treeAdaptor.becomeRoot( 
                        treeAdaptor.create( AR_FROM_FIELD, 
                        "AR_FROM_FIELD" ), root_1 );
                    treeAdaptor.addChild( root_1, 
                        stream_primaryExpression.next() );
                    treeAdaptor.addChild( root_0, root_1 );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                }
                    break;
            }
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Either a parenthesized full expression or a single value. For LPAREN it recurses into
     * logicalOr, the lowest level, so any expression can be nested, and it returns only the inner
     * tree. The parentheses leave no nodes, and grouping survives only in the tree's shape: (A OR
     * B) AND C gives AND(OR(A B) C).
     */
    public final PrimaryResult primary() throws RecognitionException 
    {
        PrimaryResult retval = new PrimaryResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        LogicalOrResult logicalOrResult28 = null;
        ValueResult valueResult30 = null;

        try 
        {
            int alt9 = 2;
            int LA9_0 = input.LA( 1 );

            if ( LA9_0 == LPAREN )
            {
                alt9 = 1;
            } 
            else if ( LA9_0 >= AR_FIELD && LA9_0 <= AR_KEYWORD_NULL )
            {
                alt9 = 2;
            } 
            else 
            {
                throw new NoViableAltException( 
                    "177:1: primaryExpression : ( LPAREN logicalExpression RPAREN | value );", 
                    10, 0, input );
            }
            switch ( alt9 )
            {
                case 1 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    match( input, LPAREN, FOLLOW_LPAREN_in_primary );
                    pushFollow( FOLLOW_logicalOr_in_primary );
                    logicalOrResult28 = logicalOr();
                    _fsp--;

                    treeAdaptor.addChild( root_0, logicalOrResult28.getTree() );
                    // logicalOr stops at the first token that is not OR, and this match requires
                    // that token to be the closing RPAREN.
                    match( input, RPAREN, FOLLOW_RPAREN_in_primary );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
                case 2 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    pushFollow( FOLLOW_value_in_primary );
                    valueResult30 = value();
                    _fsp--;

                    treeAdaptor.addChild( root_0, valueResult30.getTree() );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
            }
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Matches exactly one OR or AND token (types 6 and 7) and returns it as a single node without
     * operands; unlike the binary loops, it builds no subtree around the operator.
     */
    public final LogicalOpResult logicalOperator() throws RecognitionException 
    {
        LogicalOpResult retval = new LogicalOpResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token set31 = null;

        try 
        {
            root_0 = (CommonTree) treeAdaptor.nil();

            set31 = input.LT( 1 );

            if ( ( input.LA( 1 ) >= OR ) && ( input.LA( 1 ) <= AND ) )
            {
                input.consume();
                treeAdaptor.addChild( root_0, treeAdaptor.create( set31 ) );
                errorRecovery = false;
            } 
            else 
            {
                MismatchedSetException mse = new MismatchedSetException( null, 
                    input );
                recoverFromMismatchedSet( input, mse, FOLLOW_op_in_logicalOperator );
                throw mse;
            }

            retval.stop = input.LT( -1 );
            retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
            treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                retval.stop );
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }

    /**
     * Leaf level: each of the six alternatives matches one token and returns a single childless
     * node for it. AR_FIELD and AR_VALUE have their first and last characters removed by unquote,
     * while AR_CURRENT_FIELD, the two numeric types and AR_KEYWORD_NULL keep their text as given.
     */
    public final ValueResult value() throws RecognitionException 
    {
        ValueResult retval = new ValueResult();
        retval.start = input.LT( 1 );
        CommonTree root_0 = null;
        Token t = null;
        Token AR_DATA_TYPE_INTEGER32 = null;
        Token AR_DATA_TYPE_FLOAT33 = null;
        Token AR_KEYWORD_NULL34 = null;

        CommonTree t_tree = null;
        CommonTree AR_DATA_TYPE_INTEGER32_tree = null;
        CommonTree AR_DATA_TYPE_FLOAT33_tree = null;
        CommonTree AR_KEYWORD_NULL34_tree = null;

        try 
        {
            int alt10 = 6;
            switch ( input.LA( 1 ) )
            {
                case AR_FIELD :
                {
                    alt10 = 1;
                }
                    break;
                case AR_VALUE :
                {
                    alt10 = 2;
                }
                    break;
                case AR_CURRENT_FIELD :
                {
                    alt10 = 3;
                }
                    break;
                case AR_DATA_TYPE_INTEGER :
                {
                    alt10 = 4;
                }
                    break;
                case AR_DATA_TYPE_FLOAT :
                {
                    alt10 = 5;
                }
                    break;
                case AR_KEYWORD_NULL :
                {
                    alt10 = 6;
                }
                    break;
                default :
                    throw new NoViableAltException( 
                        "188:1: value : (t= AR_FIELD | t= AR_VALUE | t= AR_CURRENT_FIELD | AR_DATA_TYPE_INTEGER | AR_DATA_TYPE_FLOAT | AR_KEYWORD_NULL );", 
                        11, 0, input );
            }

            switch ( alt10 )
            {
                case 1 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    t = input.LT( 1 );
                    match( input, AR_FIELD, FOLLOW_AR_FIELD_in_value );
                    t_tree = (CommonTree) treeAdaptor.create( t );
                    treeAdaptor.addChild( root_0, t_tree );
                    // The text is changed after the node was created. With CommonTreeAdaptor, the
                    // node wraps this same token and reads its text from it, so the node still
                    // reports the unquoted text. Anything else holding this token, such as
                    // retval.start, sees the new text too.
                    t.setText( unquote( t.getText() ) );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
                case 2 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    t = input.LT( 1 );
                    match( input, AR_VALUE, FOLLOW_AR_VALUE_in_value );
                    t_tree = (CommonTree) treeAdaptor.create( t );
                    treeAdaptor.addChild( root_0, t_tree );
                    t.setText( unquote( t.getText() ) );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
                case 3 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    t = input.LT( 1 );
                    // No unquote for this type, so the token's text reaches the tree unchanged.
                    match( input, AR_CURRENT_FIELD, FOLLOW_AR_CURRENT_FIELD_in_value );
                    t_tree = (CommonTree) treeAdaptor.create( t );
                    treeAdaptor.addChild( root_0, t_tree );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
                case 4 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    AR_DATA_TYPE_INTEGER32 = input.LT( 1 );
                    match( input, AR_DATA_TYPE_INTEGER, FOLLOW_AR_DATA_TYPE_INTEGER_in_value );
                    AR_DATA_TYPE_INTEGER32_tree = (CommonTree) treeAdaptor.create( 
                        AR_DATA_TYPE_INTEGER32 );
                    treeAdaptor.addChild( root_0, AR_DATA_TYPE_INTEGER32_tree );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
                case 5 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    AR_DATA_TYPE_FLOAT33 = input.LT( 1 );
                    match( input, AR_DATA_TYPE_FLOAT, FOLLOW_AR_DATA_TYPE_FLOAT_in_value );
                    AR_DATA_TYPE_FLOAT33_tree = (CommonTree) treeAdaptor.create( 
                        AR_DATA_TYPE_FLOAT33 );
                    treeAdaptor.addChild( root_0, AR_DATA_TYPE_FLOAT33_tree );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
                case 6 :
                {
                    root_0 = (CommonTree) treeAdaptor.nil();

                    AR_KEYWORD_NULL34 = input.LT( 1 );
                    // AR_KEYWORD_NULL becomes a plain leaf like the numeric types; the parser
                    // gives it no meaning beyond its token type.
                    match( input, AR_KEYWORD_NULL, FOLLOW_AR_KEYWORD_NULL_in_value );
                    AR_KEYWORD_NULL34_tree = (CommonTree) treeAdaptor.create( 
                        AR_KEYWORD_NULL34 );
                    treeAdaptor.addChild( root_0, AR_KEYWORD_NULL34_tree );
                    retval.stop = input.LT( -1 );
                    retval.tree = (CommonTree) treeAdaptor.rulePostProcessing( root_0 );
                    treeAdaptor.setTokenBoundaries( retval.tree, retval.start, 
                        retval.stop );
                    break;
                }
            }
        } 
        catch ( RecognitionException re ) 
        {
            throw re;
        } 
        return retval;
    }
}
