package app.symbols;

import app.symbols.exceptions.DuplicateSymbolException;
import app.symbols.exceptions.UnknownSymbolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SymbolTable {
    private ArrayList scopes;
    private int depth;

    public SymbolTable() {
       this.scopes = new ArrayList(16);
       this.depth = -1;
       this.pushScope();
    }

    public final void pushScope() {
       this.scopes.add(new HashMap(1023));
       ++this.depth;
    }

    public final void popScope() {
       this.scopes.remove(this.scopes.size() - 1);
       --this.depth;
    }

    public final void declare(Symbol symbol) throws DuplicateSymbolException {
       HashMap scope = (HashMap)this.scopes.get(this.scopes.size() - 1);
       if (scope.containsKey(symbol.name)) {
          throw new DuplicateSymbolException();
       } else {
          symbol.depth = this.depth;
          scope.put(symbol.name, symbol);
       }
    }

    // Busca desde el ámbito más interno hacia el más externo.
    public final Symbol lookup(String name) {
        Symbol found;
        resolved: {
           Symbol match;
           search: {
              for(int i = this.scopes.size() - 1; i >= 0; --i) {
                 if (((HashMap)this.scopes.get(i)).containsKey(name)) {
                    match = (Symbol)((HashMap)this.scopes.get(i)).get(name);
                    break search;
                 }
              }
  
              match = null;
           }
   
           found = match;
           if (match != null) {
              break resolved;
           }
        }
        if (found == null) {
           throw new UnknownSymbolException();
        } else {
           return found;
        }
    }

    @Override
    public final String toString() {
       StringBuilder builder = new StringBuilder();
       builder.append("------------------------------------------------\n");
 
       for(int i = 0; i < this.scopes.size(); ++i) {
          Iterator entries = ((HashMap)this.scopes.get(i)).entrySet().iterator();
          
          while(entries.hasNext()) {
             Map.Entry entry = (Map.Entry)entries.next();
             builder.append(new String(new char[i]).replace("\u0000", "\t"));
             builder.append(entry.toString());
             builder.append("\n");
          }
       }

       builder.append("------------------------------------------------\n");
       return builder.toString();
    }
 }
