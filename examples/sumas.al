-- Lee enteros en un vector con índices de -2 a 3 y escribe su suma y su máximo.
procedure Sumas is
  v : array (-2..3) of integer;
  i, total : integer;
  seguir : boolean;

  procedure leer (w : ref array (-2..3) of integer) is
    k : integer;
  begin
    k := -2;
    while k <= 3 loop
      put("v(", k, ") = ");
      get(w(k));
      skip_line;
      k := k + 1;
    end loop;
  end;

  function maximo (w : ref array (-2..3) of integer) return integer is
    k, m : integer;
  begin
    m := w(-2);
    k := -1;
    while k <= 3 loop
      if w(k) > m then m := w(k); end if;
      k := k + 1;
    end loop;
    return m;
  end;

  procedure sumar (x : integer; acum : ref integer) is
  begin
    acum := acum + x;
  end;

  function signo (n : integer) return character is
  begin
    if n > 0 then return '+';
    elsif n < 0 then return '-';
    else return int2char(char2int('0'));
    end if;
  end;

  procedure linea is
  begin
    put_line;
  end;

begin
  leer(v);
  total := 0;
  i := -2;
  seguir := true;
  while seguir loop
    sumar(v(i), total);
    i := i + 1;
    if i > 3 then seguir := false; else null; end if;
  end loop;
  v(0) := total mod 10;
  put("suma: ", total, " signo: ", signo(total));
  linea;
  put_line("maximo: ", maximo(v));
  if not (total /= 0) or total = 0 then exit; end if;
end;
