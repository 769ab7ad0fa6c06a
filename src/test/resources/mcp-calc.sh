# A stdio MCP server for the tests: answers each request on the next line, never answers notifications.
# org.json writes "tools/list" as "tools\/list", so methods are matched loosely.
while IFS= read -r line; do
  id=$(printf '%s' "$line" | sed -n 's/.*"id":\([0-9]*\).*/\1/p')
  [ -z "$id" ] && continue
  case "$line" in
    *'"initialize"'*) r='{"serverInfo":{"name":"calc","version":"0.1"}}' ;;
    *'"tools'*'list"'*) r='{"tools":[{"name":"add","description":"a+b","inputSchema":{"type":"object","properties":{"a":{"type":"integer"},"b":{"type":"integer"}}}}]}' ;;
    *'"name":"add"'*) a=$(printf '%s' "$line" | sed 's/.*"a":\([0-9]*\).*/\1/'); b=$(printf '%s' "$line" | sed 's/.*"b":\([0-9]*\).*/\1/')
      r="{\"content\":[{\"type\":\"text\",\"text\":\"$((a + b))\"}]}" ;;
    *) printf '{"jsonrpc":"2.0","id":%s,"error":{"code":-32601,"message":"no such method"}}\n' "$id"; continue ;;
  esac
  printf '{"jsonrpc":"2.0","id":%s,"result":%s}\n' "$id" "$r"
done
