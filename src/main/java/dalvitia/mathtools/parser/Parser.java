/*
 * Turns an infix expression into a tree of PNode objects with an operator-precedence, two-stack
 * scheme, then evaluates that tree on demand. parseString tokenizes the text and passes each token
 * to one of three state handlers. The handlers push operand nodes on one stack and push operators,
 * parentheses and functions on another, reducing them into new nodes when precedence, ')' or the
 * end of input requires it. The single node left at the end becomes root. eval walks root
 * recursively and looks up functions and variables by name at that moment, so variable values may
 * change between parsing and evaluation. Names must be registered with addVar, addFunc or addCst
 * before parsing, because each word is resolved while parsing, and parseString must run before
 * eval.
 */
package dalvitia.mathtools.parser;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;


/**
 * Each instance owns its own tables, angle mode and tree, so separate Parser objects, such as
 * those created by Variable and SUnaryFunction, share neither names nor degree mode.
 */
public class Parser
    {

    /**
     * When true, every token, the operator stack and the partial trees are printed to standard
     * output during parsing.
     */
    private final static boolean DEBUG = true;

    /**
     * Registered functions, keyed by lowercase keyword and filled by init_func and addFunc.
     */
    private Hashtable les_func;
    /**
     * Variables, keyed by lowercase name; each holds the value that is read at eval time.
     */
    private Hashtable les_var;
    /**
     * Named constants, keyed by lowercase name; their values are copied into number nodes during
     * parsing.
     */
    private Hashtable les_cst;

    // 0: expecting an operand, 1: expecting an operand after a binary operator, 2: expecting an operator
    private int state = 0;

    // 1: radians, 0: degrees
    private int flag_deg_rad = 1;

    /**
     * Token types are the characters' own codes, because StreamTokenizer reports an ordinary
     * character in ttype as that character.
     */
    private static final int ADD = '+';
    private static final int SUBTRACT = '-';
    private static final int DIVIDE = '/';
    private static final int MULTIPLY = '*';
    private static final int POWER = '^';
    private static final int GRP = '(';
    private static final int ENDGRP = ')';


    /**
     * Shared Operator instances whose precedence comes from precedence(int); '(' and ')' get 0, so
     * no binary operator (precedence 1 or more) ever reduces past an open parenthesis.
     */
    private static final Operator OP_ADD = new Operator(Parser.precedence(
        Parser.ADD), Parser.ADD);
    private static final Operator OP_MUL = new Operator(Parser.precedence(
        Parser.MULTIPLY), Parser.MULTIPLY);
    private static final Operator OP_DIV = new Operator(Parser.precedence(
        Parser.DIVIDE), Parser.DIVIDE);
    private static final Operator OP_SUB = new Operator(Parser.precedence(
        Parser.SUBTRACT), Parser.SUBTRACT);
    private static final Operator OP_GRP = new Operator(0, Parser.GRP);
    private static final Operator OP_ENDGRP = new Operator(0, Parser.ENDGRP);
    private static final Operator OP_POW = new Operator(Parser.precedence(
        Parser.POWER), Parser.POWER);

    /**
     * Tree built by the last successful parseString; it stays null until then, which makes eval()
     * throw.
     */
    private PNode root = null;
    /**
     * Text that parseString() parses; it is never blank, because both constructors and
     * parseString(String) replace blank input with "0".
     */
    private String expression;


    public Parser() {
      les_func = new Hashtable(20);
      init_func();
      les_var = new Hashtable(5);
      les_cst = new Hashtable(5);
      init_cst();
      expression = "0";
    }

    /**
     * Stores the text without parsing it; parseString() must be called before eval().
     */
    public Parser(String pe) {
      les_func = new Hashtable(20);
      init_func();
      les_var = new Hashtable(5);
      les_cst = new Hashtable(5);
      init_cst();
      if (!pe.trim().equals(""))
        expression = new String(pe);
      else
        expression = "0";
    }

    /**
     * An empty or blank string becomes "0". The new tree replaces root at once.
     */
    public void parseString(String pe) {
        if (!pe.trim().equals(""))
          this.expression = new String(pe);
        else
          this.expression = "0";
        this.parseString();
    }

    /**
     * Rebuilds root from expression. It reads tokens until EOF and sends each one to the handler
     * for the current state, then runs parserState2 once more with the EOF token to reduce the
     * operators that remain.
     */
    public void parseString() {
       Stack st_ob = new Stack();
       Stack st_op = new Stack();

       StringReader sr = new StringReader(this.expression);
       StreamTokenizer tokenizer = new StreamTokenizer(sr);
       // Letters start words and digits may continue them, so log10 arrives as one word token and
       // not as log followed by 10.
       tokenizer.parseNumbers();
       // Words come back lowercased, which matches the lowercase keys of the three tables, so
       // SIN(X) and sin(x) parse alike.
       tokenizer.lowerCaseMode(true);

       // Two of these lines change behaviour. By default '-' may start a number, so 3-2 would read
       // as 3 followed by -2, and '/' starts a comment that would swallow the rest of the line.
       tokenizer.ordinaryChar(Parser.ADD);
       tokenizer.ordinaryChar(Parser.SUBTRACT);
       tokenizer.ordinaryChar(Parser.MULTIPLY);
       tokenizer.ordinaryChar(Parser.DIVIDE);
       tokenizer.ordinaryChar(Parser.POWER);

       try{

         // Reset here because an earlier parse that threw may have left state at 1 or 2.
         state = 0;
         // Trace for 2*(3+1): 2 gives state 2; '*' is pushed, giving state 1; '(' is pushed,
         // giving state 0; 3 gives state 2; '+' stops at '(' and is pushed, giving state 1; 1
         // gives state 2; ')' reduces 3+1 and drops '('; the final EOF step reduces 2*4 = 8.
         while (tokenizer.nextToken() != StreamTokenizer.TT_EOF) {
           switch (state) {
           case 0 :
             parserState0(tokenizer, st_ob, st_op);
             break;
           case 1 :
             parserState1(tokenizer, st_ob, st_op);
             break;
           case 2 :
             parserState2(tokenizer, st_ob, st_op);
             break;
           }
           if (DEBUG) {
             System.out.println("op = " + st_op);
             for (int i = 0; i < st_ob.size(); i++)
               ((PNode) st_ob.get(i)).print(0);
           }
         }

         // end of input: unwind the remaining operators
         parserState2(tokenizer, st_ob, st_op);
         if (DEBUG) {
           System.out.println("op = " + st_op);
           ( (PNode) st_ob.get(0)).print(0);
         }
        // A ParseFunctionException thrown earlier skips this line, so a failed parse keeps the
        // previous root. Once the operands are reduced, the finished tree sits at index 0 of the
        // operand stack.
        root = (PNode)st_ob.get(0);

       }
       catch (IOException evt) {
         // The error is only printed here, and root keeps its previous tree.
         System.err.println(evt);
       }
    }

    /**
     * Throws ParseFunctionException if parseString has not yet produced a tree.
     */
    public double eval() {
      return this.eval(root);
    }

    public void addFunc(UnaryFunction f)
    {
      // Links the function to this parser, from which the trig functions read the angle mode. It
      // is stored under its lowercase keyword and replaces any function already under that name,
      // built-ins included.
      f.setParser(this);
      les_func.put(f.keyword().toLowerCase(), f);
    }

    public void addVar(String name)
    {
      // Adding a name again replaces its Variable and resets the value to 0. The name must be
      // added before parseString, because unknown words fail during parsing.
      les_var.put(name.toLowerCase(), new Variable());
    }

    /**
     * The variable must already have been added with addVar; names match regardless of case.
     */
    public void setVar(String name, double val)
    {
      Variable x = (Variable)les_var.get(name.toLowerCase());
      if (x == null)
         throw new ParseFunctionException("method setVar : Unknown variable " + name + " !!!");
      x.setValue(val);
    }

    /**
     * Variable evaluates expr at once in a fresh Parser, so the variable stores a number and not a
     * formula. That inner parser starts in radian mode and knows only the built-in names.
     */
    public void setVar(String name, String expr)
    {
      Variable x=(Variable)les_var.get(name.toLowerCase());
      if (x == null)
         throw new ParseFunctionException("method setVar : Unknown variable " + name + " !!!");
      x.setValue(expr);
    }

    public double getVar(String name)
    {
      Variable x = (Variable)les_var.get(name.toLowerCase());
      if (x == null)
         throw new ParseFunctionException("method getVar : Unknown variable " + name + " !!!");
      return x.getValue();
    }

    public void addCst(String name, double n){
      // Constants are copied into number nodes during parsing, so adding or changing one after
      // parseString leaves the current tree unchanged.
      les_cst.put(name.toLowerCase(), new Cst(n));
    }

    /**
     * Maps a token type to its shared Operator, or to null for any other type.
     */
    private static Operator getOp(int type) {
      switch (type) {
        case ADD:
          return OP_ADD;
        case MULTIPLY:
          return OP_MUL;
        case DIVIDE:
          return OP_DIV;
        case SUBTRACT:
          return OP_SUB;
        case POWER:
          return OP_POW;
        case GRP:
          return OP_GRP;
        case ENDGRP:
          return OP_ENDGRP;
        default:
          return null;
      }
    }

    private double eval(PNode node) {
      double value = 0.0;

      // Reached when eval() runs before any successful parse, because root is still null.
      if (node==null) {
         throw new ParseFunctionException("method eval : null node !!!");
      }

      // node types: 0 operator, 1 number, 2 function, 3 variable
      switch (node.type) {
        case 0 :
          value = evalOp(node);
          break;
        case 1 :
          value = node.value;
          break;
        case 2 :
          value = evalFunc(node);
          break;
        case 3 :
          value = evalVar(node);
          break;
        default:
          throw new ParseFunctionException("method eval : Unknown type for this node !!!");
      }

      return value;
    }

    /**
     * The left child is the first operand and the right child the second, in the order set by the
     * reductions in parserState2.
     */
    private double evalOp(PNode node) {
      double value = 0.0;

      switch (node.op) {
        case ADD:
          // A missing left operand counts as 0.
          if (node.left!=null)
            value = eval(node.left);
          value = value + eval(node.right);
          break;
        case MULTIPLY:
          value = eval(node.left);
          value = value * eval(node.right);
          break;
        case DIVIDE:
          value = eval(node.left);
          // Division follows double arithmetic, so 1/0 gives Infinity and not an exception.
          value = value / eval(node.right);
          break;
        case SUBTRACT:
          // The right operand is evaluated before the left one here, and a missing right operand
          // counts as 0.
          if (node.right!=null)
            value = eval(node.right);
          value = eval(node.left) - value;
          break;
        case POWER:
          // Math.pow has no special case here: for example 2^0.5 is about 1.414, and a negative
          // base with a fractional exponent gives NaN.
          value = Math.pow(eval(node.left), eval(node.right));
          break;
        default:
          throw new ParseFunctionException("method evalOp : Unknown operator !!!");
      }

      return value;
    }

    private double evalFunc(PNode node) {
      double value = 0.0;

      // The lookup happens at eval time, so replacing a function with addFunc after parsing
      // changes what this node computes; the argument subtree is node.left.
      UnaryFunction f=(UnaryFunction)les_func.get(node.svalue.toLowerCase());
      if (f==null){
         throw new ParseFunctionException("method evalFunc : Unknown function !!!");
      }
      value = f.eval(eval(node.left));
      return value;
    }

    private double evalVar(PNode node) {
      double value = 0.0;
      // No lowercasing is needed because svalue came from a token that was already lowercased. The
      // value is read now, so a setVar call between parse and eval takes effect.
      Variable x=(Variable)les_var.get(node.svalue);
      if (x == null)
         throw new ParseFunctionException("method evalVar : Unknown variable " + node.svalue + " !!!");
      value = x.getValue();
      return value;
    }

    /**
     * Higher values bind tighter. '-' ranks above '+', and the results still read left to right:
     * a-b+c reduces a-b before pushing '+', and a+b-c becomes a+(b-c), which has the same value.
     */
    private static int precedence(int type) {
      switch (type) {
        case ADD:
          return 1;
        case MULTIPLY:
          return 3;
        case DIVIDE:
          return 3;
        case SUBTRACT:
          return 2;
        case POWER:
          return 5;
        default:
          return -1;
      }
    }

    /**
     * Handles a token where an operand may start: at the beginning, after '(' or after a function
     * name. Numbers, variables and constants push a node and move to state 2; functions and '(' go
     * on the operator stack and keep state 0.
     */
    private void parserState0(StreamTokenizer tokenizer, Stack ob, Stack op) throws IOException {
      UnaryFunction f;
      try {
        switch (tokenizer.ttype) {
          case StreamTokenizer.TT_NUMBER: {
            if (DEBUG)
              System.out.println(tokenizer.nval);
            PNode node = new PNode();
            node.type = 1;
            node.value = tokenizer.nval;
            ob.push(node);
            state = 2;
            break;
          }
          case StreamTokenizer.TT_WORD: {
            if (DEBUG)
              System.out.println(tokenizer.sval);

            // A word is resolved as a variable first, then as a function, then as a constant, so a
            // variable named e or pi hides the constant with that name.
            Variable x = (Variable) les_var.get(tokenizer.sval);
            if (x != null) {
              PNode node = new PNode();
              node.type = 3;
              node.svalue = tokenizer.sval;
              ob.push(node);
              state = 2;
            }
            else {
              f= (UnaryFunction) les_func.get(tokenizer.sval);
              if (f != null) {
                // A function needs no parentheses: sqrt 4 gives 2. The function is reduced by the
                // next operator, ')' or the end of input, because its precedence of 100 beats
                // every operator.
                op.push(f);
                state = 0;
              }
              else{
                Cst c = (Cst) les_cst.get(tokenizer.sval);
                if (c != null){
                  PNode node = new PNode();
                  node.type = 1;
                  node.value = c.getValue();
                  ob.push(node);
                  state = 2;
                }
                else{
                  throw new ParseFunctionException("Unknown keyword " + tokenizer.sval + " !!");
                }
              }
            }
            break;
          }
          case GRP:
            if (DEBUG)
              System.out.println("(");
            op.push(getOp(GRP));
            state = 0;
            break;
          case SUBTRACT:
            // unary minus: treated as 0 - operand
            if (DEBUG)
              System.out.println("moins unaire");
            op.push(getOp(SUBTRACT));
            // The 0 operand turns -x into 0 - x. Because '^' outranks '-', -2^2 evaluates as 0 - 4
            // = -4. State 1 then demands an operand, so a second sign, as in --3, is rejected.
            PNode node = new PNode();
            node.type = 1;
            node.value = 0;
            ob.push(node);
            state = 1;
            break;
          case ADD:
            // unary plus: treated as 0 + operand
            if (DEBUG)
              System.out.println("plus unaire");
            op.push(getOp(ADD));
            node = new PNode();
            node.type = 1;
            node.value = 0;
            ob.push(node);
            state = 1;
            break;
          default: {
            if (DEBUG) {
              System.out.println(tokenizer.ttype);
            }
            throw new ParseFunctionException("parsing this string fails !!");
          }
        }
      }
      catch (EmptyStackException evt) {
        throw new ParseFunctionException("Missing arguments !!!");
      }
    }

    /**
     * Works like state 0 but is entered right after a binary operator, so a leading '+' or '-' is
     * rejected here: 2*-3 fails while 2*(-3) parses.
     */
    private void parserState1(StreamTokenizer tokenizer, Stack ob, Stack op) throws IOException {
      UnaryFunction f;
      try {
        switch (tokenizer.ttype) {
        case StreamTokenizer.TT_NUMBER: {
          if (DEBUG)
            System.out.println(tokenizer.nval);
          PNode node = new PNode();
          node.type = 1;
          node.value = tokenizer.nval;
          ob.push(node);
          state = 2;
          break;
        }
        case StreamTokenizer.TT_WORD: {
          if (DEBUG)
            System.out.println(tokenizer.sval);
          Variable x = (Variable) les_var.get(tokenizer.sval);
          if (x != null) {
            PNode node = new PNode();
            node.type = 3;
            node.svalue = tokenizer.sval;
            ob.push(node);
            state = 2;
          }
          else {
            f= (UnaryFunction) les_func.get(tokenizer.sval);
            if (f != null) {
              op.push(f);
              state = 0;
            }
            else{
                Cst c = (Cst) les_cst.get(tokenizer.sval);
                if (c != null){
                  PNode node = new PNode();
                  node.type = 1;
                  node.value = c.getValue();
                  ob.push(node);
                  state = 2;
                }
                else{
                  throw new ParseFunctionException("Unknown keyword " + tokenizer.sval + " !!");
                }
            }
          }
          break;
       }
        case GRP:
          if (DEBUG)
            System.out.println("(");
          op.push(getOp(GRP));
          state = 0;
          break;
        default: {
          if (DEBUG) {
            System.out.println(tokenizer.ttype);
          }
          throw new ParseFunctionException("parsing this string fails !!");
        }
        }
      }
      catch (EmptyStackException evt) {
        throw new ParseFunctionException("Missing arguments !!!");
      }
    }

    /**
     * Handles a token that follows a complete operand: the end of input, ')' or a binary operator.
     * Each reduction pops an operator and its operands and pushes the resulting node.
     */
    private void parserState2(StreamTokenizer tokenizer, Stack ob, Stack op) throws IOException {

      try {
        switch (tokenizer.ttype) {

        case StreamTokenizer.TT_EOF: {
          if (DEBUG)
            System.out.println("EOF");

          // Pops every operator that remains. A binary operator takes two operands, with the one
          // pushed later as the right child; a function takes one. If operands run short, as in
          // 2+, the pop throws and the error surfaces as Missing arguments.
          while (!op.empty()) {
            TypeOp tmp = (TypeOp)op.pop();
            if (tmp instanceof Operator){
              Operator tmpi=(Operator)tmp;
              if (DEBUG)
                System.out.println("depile = " + tmpi);
              PNode deux = (PNode) ob.pop();
              PNode un = (PNode) ob.pop();
              PNode node = new PNode();
              node.type = 0;
              node.op = tmpi.op;
              node.left = un;
              node.right = deux;
              ob.push(node);
            }
            else{
              if (tmp instanceof UnaryFunction){
                UnaryFunction tmpi=(UnaryFunction)tmp;
                PNode un = (PNode) ob.pop();
                PNode node = new PNode();
                node.type = 2;
                node.svalue = tmpi.keyword();
                node.left = un;
                node.right = null;
                ob.push(node);
              }
            }
          }
          state = 0;
          break;
        }
        case ENDGRP:
        {
            if (DEBUG)
              System.out.println(")");

            // unwind operators until the matching opening parenthesis; without one, the ')' is stray
            if (!op.empty()){
              TypeOp tmp=(TypeOp)op.pop();
              // Functions above the '(' are reduced as well. The '(' itself is dropped, and a
              // function just below it stays for the next reduction, which is how sin(x) becomes
              // sin applied to x.
              while (!( tmp).keyword().equals("(")) {
                if (tmp instanceof Operator){
                  Operator tmpi=(Operator)tmp;
                  if (DEBUG)
                    System.out.println("depile = " + tmpi);
                  PNode deux = (PNode) ob.pop();
                  PNode un = (PNode) ob.pop();
                  PNode node = new PNode();
                  node.type = 0;
                  node.op = tmpi.op;
                  node.left = un;
                  node.right = deux;
                  ob.push(node);
                }
                else{
                  if (tmp instanceof UnaryFunction){
                    UnaryFunction tmpi=(UnaryFunction)tmp;
                    if (DEBUG)
                      System.out.println("depile = " + tmpi);
                    PNode un = (PNode) ob.pop();
                    PNode node = new PNode();
                    node.type = 2;
                    node.svalue = tmpi.keyword();
                    node.left = un;
                    node.right = null;
                    ob.push(node);
                  }
                }
                // Running out of operators before reaching '(' means the ')' has no partner, as in
                // 1+2).
                if (op.empty())
                   throw new ParseFunctionException("parsing this string fails !!");
                tmp=(TypeOp)op.pop();
              }
            }
            else
              throw new ParseFunctionException("parsing this string fails !!");
            // A closed group acts as one operand, so an operator is expected next.
            state = 2;
            break;
          }

          case ADD:
          case MULTIPLY:
          case DIVIDE:
          case SUBTRACT:
          case POWER: {
            if (DEBUG)
              System.out.println( (char) tokenizer.ttype);

            Operator op_read = getOp(tokenizer.ttype);
            // reduce every stacked operator with higher or equal precedence
            if (!op.empty()){
              TypeOp tmp=(TypeOp)op.peek();
              // Equal precedence also reduces, so operators group left to right: 8/4/2 is (8/4)/2
              // = 1 and 2^3^2 is (2^3)^2 = 64. A stacked '(' stops the loop. A stacked function
              // always reduces, so cos(x)^2 squares the cosine.
              while (tmp.precedence() >= op_read.precedence()) {
                if (tmp instanceof Operator){
                  Operator tmpi= (Operator)op.pop();
                  if (DEBUG)
                    System.out.println("depile = " + tmpi);
                  PNode deux = (PNode) ob.pop();
                  PNode un = (PNode) ob.pop();
                  PNode node = new PNode();
                  node.type = 0;
                  node.op = tmpi.op;
                  node.left = un;
                  node.right = deux;
                  ob.push(node);
                }
                else{
                  if (tmp instanceof UnaryFunction){
                    UnaryFunction tmpi=(UnaryFunction)op.pop();
                    if (DEBUG)
                      System.out.println("depile = " + tmpi);
                    PNode un = (PNode) ob.pop();
                    PNode node = new PNode();
                    node.type = 2;
                    node.svalue = tmpi.keyword();
                    node.left = un;
                    node.right = null;
                    ob.push(node);
                  }
                }
                // This break avoids peeking at an empty stack.
                if (op.empty())
                   break;
                tmp=(TypeOp)op.peek();
              }
            }
            op.push(op_read);
            // State 1 comes next, so the right operand must follow.
            state = 1;
            break;
          }
          default: {
            if (DEBUG) {
              System.out.println(tokenizer.ttype);
              System.out.println(tokenizer.sval);
            }
            // A number, word or '(' directly after an operand, as in 2 3, 2x or 2(3), ends up
            // here.
            throw new ParseFunctionException("parsing this string fails !!");
          }
        }
      }
      catch (EmptyStackException evt) {
        throw new ParseFunctionException("Missing arguments !!!");
      }

    }


    private void init_cst() {
        // pi and e are looked up only after variables and functions of the same name.
        this.addCst("pi",Math.PI);
        this.addCst("e",Math.E);
    }

    /**
     * Built-ins registered in every new Parser; addFunc stores their keywords in lowercase and
     * links each function to this parser.
     */
    private void init_func()
    {
      this.addFunc(new Sin());
      this.addFunc(new Cos());
      this.addFunc(new Tan());
      this.addFunc(new Log());
      this.addFunc(new Log10());
      this.addFunc(new Exp());
      this.addFunc(new Sqrt());
      this.addFunc(new Abs());
      this.addFunc(new Acos());
      this.addFunc(new Asin());
      this.addFunc(new Atan());
      this.addFunc(new Rnd());
      this.addFunc(new Rad());
      this.addFunc(new Deg());
    }

    /**
     * The mode is read by the three trig functions and their inverses at each eval, so it can be
     * switched after parsing; rad and deg ignore it.
     */
    public void setRad(){
      flag_deg_rad = 1;
    }

    public void setDeg(){
      flag_deg_rad = 0;
    }

    /**
     * A flag value of 0 means degrees.
     */
    public boolean isDeg(){
      if (flag_deg_rad == 0)
        return true;
      return false;
    }

    public static void main(String[] args) {

      // Demo: X is stored as x and MYfunc as myfunc, and both match because tokens are lowercased.
      // With x = 1 the expression is cos(3^2 - 2*6) = cos(-3), about -0.99 in radian mode.
      Parser parser = new Parser("cos(myFunc(x)^2-2*myFunc(2))");
      parser.addVar("X");
      parser.addVar("y");
      parser.setVar("x",1);
      parser.setVar("y","acos(0.5)");
      SUnaryFunction myFunc = new SUnaryFunction("MYfunc","x","3*x");
      parser.addFunc(myFunc);
      parser.parseString();
      System.out.println(parser.eval());

    }

}
