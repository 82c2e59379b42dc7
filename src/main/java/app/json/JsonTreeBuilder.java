/*
 * Builds a JsonElement tree from parser events using three stacks: pending object keys, the open
 * containers with the innermost on top, and one state per open container that says how the next
 * value attaches. Start events ask the top state to create a container, attach it to its parent
 * and push it with the matching state. End events pop both stacks and store the popped element as
 * root once no element is left. Value events also go to the top state.
 */
package app.json;

import java.util.Stack;

import kotlin.jvm.internal.Intrinsics;

public final class JsonTreeBuilder implements JsonParser.Callbacks {
   /**
    * Filled by onKey and popped by ObjectFieldState when the key's value or container arrives, so
    * each key is consumed by the next element inside that object.
    */
   private final Stack keyStack;
   private final Stack elementStack;
   /**
    * Holds one BuilderState per open container above the RootState pushed in the constructor.
    */
   private final Stack containerStack;
   private JsonElement root;

   /**
    * If end events outnumber start events, the RootState itself gets popped, and this peek then
    * throws EmptyStackException.
    */
   private final BuilderState peekContainer() {
      return (BuilderState)this.containerStack.peek();
   }

   @Override
   public void onStartObject() {
      this.peekContainer().startObject(this);
   }

   @Override
   public void onKey(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      this.keyStack.push(key);
   }

   @Override
   public void onStartArray() {
      this.peekContainer().startArray(this);
   }

   @Override
   public void onEndObject() {
      // The state is popped before the element so the parent's state is current again. For
      // {"a":[1]}: an object and ObjectFieldState are pushed, then key a; the array is put under a
      // with ArrayElementState; 1 is added; onEndArray pops the array while the object remains;
      // onEndObject empties the element stack and makes the object root.
      this.containerStack.pop();
      JsonElement value = (JsonElement)this.elementStack.pop();
      if (this.elementStack.isEmpty()) {
         this.root = value;
      }

   }

   @Override
   public void onEndArray() {
      this.containerStack.pop();
      JsonElement value = (JsonElement)this.elementStack.pop();
      if (this.elementStack.isEmpty()) {
         this.root = value;
      }

   }

   @Override
   public void onValue(JsonElement value) {
      Intrinsics.checkNotNullParameter(value, "value");
      this.peekContainer().addValue(this, value);
   }

   public final JsonElement getRoot() {
      return this.root;
   }

   public JsonTreeBuilder() {
      this.keyStack = new Stack();
      this.elementStack = new Stack();
      this.containerStack = new Stack();
      this.containerStack.push(JsonTreeBuilder.RootState.INSTANCE);
   }

   public static final Stack getElementStack$p(JsonTreeBuilder builder) {
      return builder.elementStack;
   }

   public static final Stack getKeyStack$p(JsonTreeBuilder builder) {
      return builder.keyStack;
   }

   public static final Stack getContainerStack$p(JsonTreeBuilder builder) {
      return builder.containerStack;
   }

   // Adds elements to the array on top of the element stack
   public static final class ArrayElementState implements BuilderState {
      public static final ArrayElementState INSTANCE = new ArrayElementState();

      private ArrayElementState() {
      }

      @Override
      public void startObject(JsonTreeBuilder context) {
         Intrinsics.checkNotNullParameter(context, "context");
         JsonElement obj = (JsonElement)(new JsonObject());
         // getAsJsonArray throws IllegalStateException if the top element is not an array.
         JsonArray array = ((JsonElement)context.elementStack.peek()).getAsJsonArray();
         array.add(obj);
         context.elementStack.push(obj);
         // Inside the new object, values need keys, so object-field mode takes over until its end
         // event pops it.
         context.containerStack.push(ObjectFieldState.INSTANCE);
      }

      @Override
      public void addValue(JsonTreeBuilder context, JsonElement value) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(value, "value");
         JsonArray array = ((JsonElement)context.elementStack.peek()).getAsJsonArray();
         // Array values need no key, so the key stack is left untouched.
         array.add(value);
      }

      @Override
      public void startArray(JsonTreeBuilder context) {
         Intrinsics.checkNotNullParameter(context, "context");
         JsonElement obj = (JsonElement)(new JsonArray());
         JsonArray parent = ((JsonElement)context.elementStack.peek()).getAsJsonArray();
         parent.add(obj);
         context.elementStack.push(obj);
         context.containerStack.push(INSTANCE);
      }
   }

   // Stores elements in the object on top of the element stack under the last pushed key
   public static final class ObjectFieldState implements BuilderState {
      public static final ObjectFieldState INSTANCE = new ObjectFieldState();

      private ObjectFieldState() {
      }

      @Override
      public void startObject(JsonTreeBuilder context) {
         Intrinsics.checkNotNullParameter(context, "context");
         // Takes the key from the most recent onKey; Stack.pop throws EmptyStackException if none
         // was pushed.
         String key = (String)context.keyStack.pop();
         JsonElement obj = (JsonElement)(new JsonObject());
         JsonObject parent = ((JsonElement)context.elementStack.peek()).getAsJsonObject();
         Intrinsics.checkNotNullExpressionValue(key, "key");
         // An existing field of the same name is replaced by the new container.
         parent.put(key, obj);
         context.elementStack.push(obj);
         context.containerStack.push(INSTANCE);
      }

      @Override
      public void addValue(JsonTreeBuilder context, JsonElement value) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(value, "value");
         String key = (String)context.keyStack.pop();
         JsonObject parent = ((JsonElement)context.elementStack.peek()).getAsJsonObject();
         Intrinsics.checkNotNullExpressionValue(key, "key");
         parent.put(key, value);
      }

      @Override
      public void startArray(JsonTreeBuilder context) {
         Intrinsics.checkNotNullParameter(context, "context");
         String key = (String)context.keyStack.pop();
         JsonElement obj = (JsonElement)(new JsonArray());
         JsonObject parent = ((JsonElement)context.elementStack.peek()).getAsJsonObject();
         Intrinsics.checkNotNullExpressionValue(key, "key");
         parent.put(key, obj);
         context.elementStack.push(obj);
         context.containerStack.push(ArrayElementState.INSTANCE);
      }
   }

   // Top level, before any container has been opened
   public static final class RootState implements BuilderState {
      public static final RootState INSTANCE = new RootState();

      private RootState() {
      }

      @Override
      public void startObject(JsonTreeBuilder context) {
         Intrinsics.checkNotNullParameter(context, "context");
         JsonElement obj = (JsonElement)(new JsonObject());
         // With no parent to attach to, the new object is only pushed; it becomes root when its
         // end event empties the element stack.
         context.elementStack.push(obj);
         context.containerStack.push(ObjectFieldState.INSTANCE);
      }

      @Override
      public void addValue(JsonTreeBuilder context, JsonElement value) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(value, "value");
         // A top-level scalar is pushed without a container state, so the state stack stays at
         // RootState.
         context.elementStack.push(value);
      }

      @Override
      public void startArray(JsonTreeBuilder context) {
         Intrinsics.checkNotNullParameter(context, "context");
         JsonElement obj = (JsonElement)(new JsonArray());
         context.elementStack.push(obj);
         context.containerStack.push(ArrayElementState.INSTANCE);
      }
   }

   /**
    * Strategy for attaching a new object, array or value to its enclosing context; the
    * implementations hold no fields, so one INSTANCE each is shared and all state lives in the
    * builder's stacks.
    */
   public interface BuilderState {
      void startObject(JsonTreeBuilder context);

      void addValue(JsonTreeBuilder context, JsonElement value);

      void startArray(JsonTreeBuilder context);
   }
}
